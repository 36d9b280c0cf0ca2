/*
 * Runs an intro screen that plays a YouTube video in an embedded player and offers text sizing,
 * startup and shortcut settings. onCreate sizes the player for TV or phone, wires the seek bars
 * and buttons, and initializes the player with custom options. onStart fetches a playlist feed and
 * a channel feed through the shared Volley queue, and fills playlistVideoId and channelVideoId
 * from them. The player callback picks the video to show, and buttons can switch to either fetched
 * video later. Boolean flags live in three SharedPreferences stores: the "OpenSUP" file, the
 * "WFirstTime" file and the default store.
 */
package io.github.melmerex.bapl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.utils.TimeUtilities;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An Activity whose fields are shared between the network callbacks, the player listeners and the
 * button handlers, all of which run on the main thread.
 */
public class whatsnew extends Activity  {
    /**
     * Holds the player view; onCreate resizes it and then adds the YouTubePlayerView inside it.
     */
    LinearLayout playerContainer;

    SharedPreferences prefs;
    SharedPreferences firstTimePrefs;
    YouTubePlayer player;
    /**
     * Last state reported by the player, or set by hand on first autoplay; the play/pause button
     * reads it to decide which way to toggle.
     */
    private PlayerConstants.PlayerState playerState;
    Button playlistVideoButton;
    Button channelVideoButton;
    CheckBox startupCheckBox;
    /**
     * Last text-size seek bar position, added on top of the base fontSize.
     */
    int seekProgress = 0;

    /**
     * Base text size in sp, set to 20 on TV devices and 15 elsewhere, before any seek bar offset.
     */
    float fontSize;
    String firstTimePrefsName = "WFirstTime";
    /**
     * Fallback video shown when no playlist id has arrived by the time the player is ready; the
     * value depends on whether the device is a TV.
     */
    String defaultVideoId = "";
    /**
     * Video the player last loaded or cued; the two feed buttons replace it only with a non-empty
     * fetched id.
     */
    String currentVideoId = "";
    private YouTubePlayerView playerView;
    /**
     * Ids fetched from the feeds; they stay empty until a response parses, and an empty id never
     * replaces currentVideoId.
     */
    String channelVideoId = "";
    String playlistVideoId = "";
    String prefsName = "OpenSUP";
    /**
     * Created in onCreate and used by both fetches in onStart, which runs after onCreate, and
     * stopped in onDestroy.
     */
    RequestQueue queue;


    /**
     * Requests the playlist's XML feed, converts it to JSON, stores an entry's video id, shows the
     * playlist button and cues that video if the player already exists.
     */
    private void fetchPlaylistVideo() {
        String playlistUrl = "https://www.youtube.com/feeds/videos.xml?playlist_id=PLYeOeLSGtixDdf6zcXjL3OKI42MHU4I5U";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, playlistUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                XmlToJson.Builder formInXml = new XmlToJson.Builder(response);
                XmlToJson jsonObj = formInXml.build();
                try {
                    JSONObject feed = jsonObj.toJson().getJSONObject("feed");
                    JSONArray entry = feed.getJSONArray("entry");
                    // Takes the last element of the entry array, whereas the channel fetch takes
                    // the first. A missing or non-array "entry" key throws JSONException, which is
                    // only logged, so the button stays hidden.
                    JSONObject latestVideo = entry.getJSONObject(entry.length() - 1);
                    playlistVideoId = latestVideo.getString("yt:videoId");
                    if (playlistVideoButton!=null) {
                        playlistVideoButton.setVisibility(View.VISIBLE);
                    }
                    // If the player is not ready yet, the onReady callback picks up
                    // playlistVideoId instead, so either order of arrival ends with this video
                    // shown.
                    if (player!=null) {
                        player.cueVideo(playlistVideoId, 5f);
                    }
                    Log.d("response-----vidid007---lavl--", currentVideoId);
                } catch (JSONException e) {
                    Log.e("JSON exception", e.getMessage());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // The queue's response cache is emptied both before and after the request is queued.
        queue.getCache().clear();
        queue.add(stringRequest);
        queue.getCache().clear();
    }
    /**
     * Same flow as the playlist fetch for the channel feed, except that it only stores the id and
     * reveals the channel button without cueing anything.
     */
    private void fetchChannelVideo() {
        String channelUrl = "https://www.youtube.com/feeds/videos.xml?channel_id=UCyR5Ilos1tD8Yzq-6CZP0yA";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, channelUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                XmlToJson.Builder formInXml = new XmlToJson.Builder(response);
                XmlToJson jsonObj = formInXml.build();
                try {
                    JSONObject feed = jsonObj.toJson().getJSONObject("feed");
                    JSONArray entry = feed.getJSONArray("entry");
                    // Index 0 is used here; with entries A, B and C the channel fetch picks A,
                    // while the playlist fetch would pick C.
                    JSONObject latestVideo = entry.getJSONObject(0);
                    channelVideoId = latestVideo.getString("yt:videoId");
                    if (channelVideoButton!=null) {
                        channelVideoButton.setVisibility(View.VISIBLE);
                    }
                    Log.d("response-----vidid007---lvl--", ""+channelVideoId);
                } catch (JSONException e) {
                    Log.e("JSON exception", e.getMessage());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        queue.getCache().clear();
        queue.add(stringRequest);
        queue.getCache().clear();
    }
/**
 * Converts density-independent pixels to physical pixels using the display density and rounds to
 * the nearest pixel, e.g. 400 dp at density 2.0 gives 800 px, and 700 dp at 1.5 gives 1050 px.
 */
public int toPx(int dp)
{
    Context appContext = getApplicationContext();
    Resources r = appContext.getResources();
    DisplayMetrics metrics = r.getDisplayMetrics();
   return  Math.round( dp* metrics.density);
}
    /**
     * Builds and shows a settings dialog holding a freshly inflated startup checkbox, a Back
     * button and a quick-shortcut toggle.
     */
    void showPreferenceDialog() {
        View lp = View.inflate(this, R.layout.checkbox, null);
        // Reassigns the startupCheckBox field to the dialog's own checkbox, replacing the
        // reference to the one on the main layout set in onCreate.
        startupCheckBox = lp.findViewById(R.id.checkbox);
        if (getPreference("startupvalue")) {
            startupCheckBox.setChecked(true);
        } else {
            startupCheckBox.setChecked(false);
        }
        // Each toggle writes "startupvalue" to the "OpenSUP" file at once, so the flag persists
        // even if the dialog is dismissed without pressing Back.
        startupCheckBox.setOnCheckedChangeListener((compoundButton, b) -> {
            if (compoundButton.isChecked()) {
                AppCenterHelper.trackEvent("Open_Startup");
                savePreference("startupvalue", true);
            } else {
                AppCenterHelper.trackEvent("DND");
                savePreference("startupvalue", false);
            }
        });


        // Material dialog theme from Lollipop onward, Holo on older releases.
        int THEME = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                android.R.style.Theme_Material_Dialog_Alert :
                android.R.style.Theme_Holo_Dialog;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, THEME);
        builder.setIcon(null);
        builder.setTitle("Preference");
        builder.setPositiveButton("Back", (dialogInterface, i) -> {
            AppCenterHelper.trackEvent("agreed");

            dialogInterface.dismiss();
        });
        builder.setView(lp);
        // The label is decided when the dialog is built, so it says "Disable" if shortcuts are on
        // at that moment; the click handler re-reads the flag rather than trusting the label.
        String enableOrDisable = isQuickShortcutOn("qsb") ? "Disable" : "Enable";
        builder.setNeutralButton(enableOrDisable + " Quick Shortcuts", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // if quick shortcut is off then turn it on
                boolean set = !isQuickShortcutOn("qsb");
                setQuickShortcut(set, "qsb");
            }
        });
        // After show() the positive button exists, so focus can be moved to Back, letting key or
        // remote navigation start there.
        Dialog dialog = builder.show();
        Button yesButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        yesButton.requestFocus();

    }

    /**
     * Applies one sp size to the three text views on the main layout; the seek bar calls this with
     * fontSize plus its progress.
     */
    void setTextSizes(float size) {
        TextView lp = (TextView) findViewById(R.id.whatsnewtxt);
        lp.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        lp = (TextView) findViewById(R.id.ttext);
        lp.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        lp = (TextView) findViewById(R.id.suttext);
        lp.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }


    /**
     * Writes to the private "OpenSUP" file, which is separate from the default store used for
     * quick shortcuts.
     */
    void savePreference(String name, boolean value) {
        prefs = this.getSharedPreferences(prefsName, this.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(name, value);
        editor.apply();
    }

    /**
     * Stores the flag in the default SharedPreferences under the given name and shows a toast
     * naming the new state; apply() writes asynchronously.
     */
    public void setQuickShortcut(boolean set, String name) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (set) {
            Toast.makeText(this, "Enabled Quick Shortcuts.", Toast.LENGTH_SHORT).show();
            editor.putBoolean(name, true);
        } else {
            Toast.makeText(this, "Disabled Quick Shortcuts", Toast.LENGTH_SHORT).show();
            editor.putBoolean(name, false);

        }
        editor.apply();

    }

    /**
     * Reads a flag from the "OpenSUP" file, giving false if it was never saved.
     */
    boolean getPreference(String name) {
        prefs = this.getSharedPreferences(prefsName, this.MODE_PRIVATE);
        return prefs.getBoolean(name, false);


    }

    /**
     * Reads from the default SharedPreferences, the same store setQuickShortcut writes, giving
     * false when unset.
     */
    public boolean isQuickShortcutOn(String name) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return sharedPreferences.getBoolean(name, false);
    }


    /**
     * Marks "fvalue" as true in the "WFirstTime" file whenever the activity finishes; once set,
     * the player's onReady cues the video instead of auto-playing it.
     */
    @Override
    public void finish() {
        super.finish();
        firstTimePrefs = this.getSharedPreferences(firstTimePrefsName, this.MODE_PRIVATE);
        SharedPreferences.Editor editor = firstTimePrefs.edit();
        editor.putBoolean("fvalue", true);
        editor.apply();
    }

    /**
     * Sets up the layout, queue, analytics and controls, and embeds the player; any exception
     * thrown while building the player falls back to a text note.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whatsnew);
        queue = Volley.newRequestQueue(this);
        AppCenterHelper.initAnalytics(getApplication());

        playerContainer = findViewById(R.id.yvpi);

        // A device counts as a TV if it reports either system feature; the same test recurs when
        // sizing the player view and when choosing the start time.
        if (getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")
                || getPackageManager().hasSystemFeature("android.hardware.type.television")) {
            defaultVideoId = "b_8O0VsyMZM";
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // On TV the container is 700 dp wide and wraps its height; on other devices it fills
            // the width and is 400 dp tall.
            layoutParams.width = toPx(700);
            playerContainer.setLayoutParams(layoutParams);
            fontSize = 20;

        } else {
            defaultVideoId = "RHts0QzK45s";
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
            layoutParams.height = toPx(400);
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            playerContainer.setLayoutParams(layoutParams);
            fontSize = 15;

        }
        // Applies the base size before any seek bar change; later sizes are fontSize + progress,
        // e.g. 15 + 5 = 20 sp on a phone.
        setTextSizes(fontSize);

        TextView lp = (TextView) findViewById(R.id.ttext);
        lp.setText(getString(R.string.ttext));

        android.widget.SeekBar textSizeBar = findViewById(R.id.seekBar);
        android.widget.SeekBar sbyt = findViewById(R.id.sbyt);
        // Resizes text live while dragging and again on release, both times recomputing from the
        // base size so offsets never accumulate.
        textSizeBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {

                seekProgress = seekBar.getProgress();
                setTextSizes(fontSize + seekProgress);
            }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                seekProgress = seekBar.getProgress();
                setTextSizes(fontSize + seekProgress);

            }
        });

        // Highlights the text-size bar while it has focus and clears the highlight otherwise.
        textSizeBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.setBackgroundColor(Color.parseColor("#006064"));
                } else {
                    v.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        // Opens the channel page in whatever app handles the view intent, then logs an analytics
        // event.
        Button lh = (Button) findViewById(R.id.subscribe);
        lh.setOnClickListener((view) -> {
            Intent browserIntent =
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtube.com/@examplecreator"));
            startActivity(browserIntent);
            AppCenterHelper.trackEvent("subscribe");

        });
        Button s = findViewById(R.id.settings);
        s.setOnClickListener(view -> {
            showPreferenceDialog();
            AppCenterHelper.trackEvent("Settings");

        });
        Button m = (Button) findViewById(R.id.agreed);
        // Goes through the overridden finish, so leaving by this button also sets the first-time
        // flag.
        m.setOnClickListener((view) -> {
            finish();

        });
        try {
            playerView = new YouTubePlayerView(this);
            // initialize is called manually below with custom options, which the player library
            // only accepts when automatic initialization is off.
            playerView.setEnableAutomaticInitialization(false);

            // Reuses the container's LayoutParams object, so the player view gets the same TV or
            // phone dimensions as its container.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
            if (getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")
                    || getPackageManager().hasSystemFeature("android.hardware.type.television")) {

                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.width = toPx(700);

            } else {

                layoutParams.height = toPx(400);
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

            }
            playerView.setLayoutParams(layoutParams);
            playerContainer.addView(playerView);
            AppCenterHelper.trackEvent("introvidloaded");
            // This listener keeps the custom seek bar and time labels in step with playback, and
            // also records the player and its state.
            playerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                @Override
                public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                    whatsnew.this.player = youTubePlayer;

                }

                @Override
                public void onCurrentSecond(@NonNull YouTubePlayer youTubePlayer, float second) {
                    super.onCurrentSecond(youTubePlayer, second);
                    // The seek bar works in whole seconds, so the cast truncates, e.g. 83.7 s
                    // becomes progress 83.
                    sbyt.setProgress((int) second);
                    TextView lp = (TextView) findViewById(R.id.ct);
                    lp.setText(TimeUtilities.formatTime(second));
                }

                @Override
                public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState state) {
                    playerState = state;
                    Log.d("bapl_set", "---->" + playerState);
                }

                @Override
                public void onVideoDuration(@NonNull YouTubePlayer youTubePlayer, float duration) {
                    super.onVideoDuration(youTubePlayer, duration);
                    // Sets the seek bar range once the length is known, e.g. 212.9 s gives a
                    // maximum of 212.
                    sbyt.setMax((int) duration);
                    TextView lp = (TextView) findViewById(R.id.tt);
                    lp.setText(TimeUtilities.formatTime(duration));
                }


            });


            // controls(0) hides the native player controls, so seeking, play/pause and fullscreen
            // go through this screen's own widgets; rel, iv_load_policy and cc_load_policy are set
            // the same way.
            IFramePlayerOptions.Builder playerOptions = new IFramePlayerOptions.Builder();
            playerOptions.controls(0);
            playerOptions.rel(0);
            playerOptions.ivLoadPolicy(1);
            playerOptions.ccLoadPolicy(1);

            IFramePlayerOptions options = playerOptions.build();

            playerView.initialize(new AbstractYouTubePlayerListener() {
                @Override
                public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                    player = youTubePlayer;
                    if (player != null) {

                        // Prefers a playlist id fetched before the player was ready and falls back
                        // to the default otherwise; a fetch that arrives later cues its video
                        // itself.
                        currentVideoId = playlistVideoId.isEmpty() ? defaultVideoId : playlistVideoId;

                        playerContainer.setVisibility(View.VISIBLE);
                        findViewById(R.id.ycb).setVisibility(View.VISIBLE);
                        if (getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")
                                || getPackageManager().hasSystemFeature("android.hardware.type.television")) {

                            // TV starts the video at 5 seconds, other devices at 0.
                            float start = 5f;
                            firstTimePrefs = whatsnew.this.getSharedPreferences(firstTimePrefsName, whatsnew.this.MODE_PRIVATE);
                            // Until "fvalue" has been written by finish, the video is loaded and
                            // plays; afterwards it is only cued and waits for the user.
                            if (!firstTimePrefs.getBoolean("fvalue", false)) {
                                player.loadVideo(currentVideoId, start);
                                // Set by hand so that the first press of the play/pause button
                                // pauses instead of waiting for a state callback.
                                playerState = PlayerConstants.PlayerState.PLAYING;
                            } else {
                                player.cueVideo(currentVideoId, start);

                            }
                        } else {

                            float start = 0f;
                            firstTimePrefs = whatsnew.this.getSharedPreferences(firstTimePrefsName, whatsnew.this.MODE_PRIVATE);
                            if (!firstTimePrefs.getBoolean("fvalue", false)) {
                                player.loadVideo(currentVideoId, start);
                                playerState = PlayerConstants.PlayerState.PLAYING;
                            } else {
                                player.cueVideo(currentVideoId, start);

                            }
                        }
                    } else {
                        TextView lp = (TextView) findViewById(R.id.ttext);
                        lp.append("\nCannot load intro video. Please ensure you have a working internet connection to view the video.\nYou can alternatively browse the video @ https://youtube.com/@examplecreator");
                    }
                }
            }, true, options);
            // Only the user's changes seek; the time callback's setProgress just follows playback.
            sbyt.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && player != null && sbyt != null) {
                        player.seekTo(sbyt.getProgress());
                    }
                }

                @Override
                public void onStartTrackingTouch(android.widget.SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                    // Seeks once more on release to the bar's final position.
                    if (player != null && sbyt != null) {
                        player.seekTo(sbyt.getProgress());
                    }
                }
            });
            playlistVideoButton = findViewById(R.id.rvid);
            playlistVideoButton.setOnClickListener(v -> {
                        Log.d("val----lavl", "" + playlistVideoId);

                        // An empty fetched id leaves currentVideoId unchanged, so pressing this
                        // button before the feed parses re-cues whatever is already showing.
                        if (!playlistVideoId.isEmpty()) {
                            currentVideoId = playlistVideoId;
                        }
                        Log.d("val----lavl", "" + currentVideoId);
                        if (player != null) {
                            // Cues rather than loads, so the video waits at 5 seconds until
                            // played.
                            player.cueVideo(currentVideoId, 5f);
                        }
                    }
            );
            channelVideoButton = findViewById(R.id.slv);
            channelVideoButton.setOnClickListener(v -> {
                        Log.d("val----lvl", "" + channelVideoId);

                        if (!channelVideoId.isEmpty()) {
                            currentVideoId = channelVideoId;
                        }
                        Log.d("val----lvl-----vi", "" + currentVideoId);

                        if (player != null) {
                            player.cueVideo(currentVideoId, 5f);
                        }
                    }
            );

            Button efs = (Button) findViewById(R.id.efs);
            efs.setOnClickListener((view) -> {
                playerView.enterFullScreen();

            });
            // Plays only when the recorded state is PAUSED; any other state, such as PLAYING,
            // BUFFERING or a cued video, leads to pause().
            Button ppv = (Button) findViewById(R.id.ppv);
            ppv.setOnClickListener((view) -> {
                if (player != null) {
                    Log.d("------", "" + playerState);

                    if (playerState == PlayerConstants.PlayerState.PAUSED) {
                        player.play();
                    } else {
                        player.pause();
                    }
                }
            });
        } catch (Exception e) {
            AppCenterHelper.trackEvent("introvidissue");
            TextView introText = (TextView) findViewById(R.id.ttext);
            introText.append("\n\nYou can find an intro video for the app @ https://youtube.com/@examplecreator");

        }

        // Binds the checkbox on the main layout, with the same read-and-save logic as the one in
        // the settings dialog; both write the same "startupvalue" flag.
        startupCheckBox = findViewById(R.id.checkbox);
        if (getPreference("startupvalue")) {
            startupCheckBox.setChecked(true);
        } else {
            startupCheckBox.setChecked(false);
        }
        startupCheckBox.setOnCheckedChangeListener((compoundButton, b) -> {
            if (compoundButton.isChecked()) {
                AppCenterHelper.trackEvent("Open_Startup");
                savePreference("startupvalue", true);
            } else {
                AppCenterHelper.trackEvent("DND");
                savePreference("startupvalue", false);
            }
        });


    }
    /**
     * Releases the player view, if it was created, and stops the request queue so no further
     * responses are delivered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (playerView != null) {
            playerView.release();
        }
        queue.stop();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback while the activity is in the background.
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls play whenever a player exists, whether or not it was playing before the activity
        // was paused.
        if (player != null) {
            player.play();
        }
    }

    @Override
    protected void onStart() {
        // Both feeds are fetched on every start, not once per creation, through the screen's one
        // Volley queue, and a response may overwrite the ids and switch the video while the screen
        // is shown.
        fetchPlaylistVideo();
        fetchChannelVideo();

        super.onStart();
    }

}
