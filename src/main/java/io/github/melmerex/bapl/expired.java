/*
 * An activity showing a notice screen. Each time it starts, it fetches a JSON file of version
 * numbers and a YouTube playlist feed through one Volley queue. It writes a status message into
 * whatsnewtxt, and reveals the slv button once the newest video id has been parsed. onCreate
 * creates that queue, sizes an embedded YouTube player for TV or phone, starts a fixed video, and
 * wires a seek bar, a play/pause button, a text-size slider and an update button that opens a
 * store page. The queue is created in onCreate, used in onStart and stopped in onDestroy, so this
 * lifecycle order is what the fetches rely on.
 */
package io.github.melmerex.bapl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class expired extends Activity {


    /**
     * videoId holds the newest id parsed from the playlist feed; currentVideoId is the id last
     * loaded or cued in the player.
     */
    String videoId, currentVideoId;
    private YouTubePlayer youTubePlayer;
    /**
     * playerState is the last state the player reported (or PLAYING, set on first load), and the
     * play/pause button reads it to decide which way to toggle.
     */
    private PlayerConstants.PlayerState playerState;
    private YouTubePlayerView playerView;
    Button playButton;
    Intent marketIntent;
    LinearLayout playerContainer;
    /**
     * The text size used is baseTextSize plus textSizeOffset, the slider's current progress, in
     * sp.
     */
    float baseTextSize;
    int textSizeOffset = 0;
    /**
     * remoteAgeG and remoteAgeA are filled from the update JSON; only remoteAgeG decides the
     * message shown.
     */
    int remoteAgeG, remoteAgeA;
     String updateUrl = "https://updates.example/quickupdates/raw/main/baplv.json";
    RequestQueue queue;

    /**
     * The response is parsed as JSON, and its integer keys baplG and baplA are read. If baplG is
     * at most 30, a message saying the app may be outdated is shown; otherwise "Update available."
     * is shown. For example, baplG = 25 gives 25 <= 30 and the first message, while baplG = 31
     * gives the second.
     */
    private void checkForUpdate() {

        StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                updateUrl,
                new Response.Listener<String>()  {
                    @Override
                    public void onResponse(String response) {
                        int aged = 30;

                        try {
                            JSONObject jObj = new JSONObject(response);
                            Log.d("Response: ", jObj.toString());

                            remoteAgeG = jObj.getInt("baplG");
                            remoteAgeA = jObj.getInt("baplA");
                        } catch (JSONException e) {
                            Log.e("JSON exception", e.getMessage());
                            e.printStackTrace();
                        }
                        Log.d("agever-----", remoteAgeA + "----" + remoteAgeG);

                        boolean compareage = remoteAgeG <= aged;

                        if (compareage) {
                            ((TextView) findViewById(R.id.whatsnewtxt)).setText("You are seeing this message because \n" +

                                    "    - your device time is incorrect.\n\n" +
                                    "    If your device time is correct.\n" +
                                    "It seems we have forgotten about the app.\n\n" +
                                    "    Please remind us to update the app via our \n" +
                                    "telegram channel (@exampledev), \n" +
                                    "github page or on \n" +
                                    "youtube(youtube.com/@examplechannel)." +
                                    "\n");
                        } else {
                            ((TextView) findViewById(R.id.whatsnewtxt)).setText("Update available.");
                        }
                    }
                }, new Response.ErrorListener() {

            // Network or HTTP failures replace the status text with a message asking the user to
            // check the device time and look for updates elsewhere.
            @Override
            public void onErrorResponse(VolleyError error) {
                ((TextView) findViewById(R.id.whatsnewtxt)).setText("Sorry, Could not check if updates are available.\n" +
                        "Please check if the device time is correct.\n" +
                        "If your device time is correct.\n" +
                        "Please check on \n" +
                        "telegram channel (@exampledev), \n" +
                        "github page or on \n" +
                        "youtube(youtube.com/@examplechannel)");
            }
        });

        // Clearing the cache here empties the queue's whole cache, not only this URL's entry.
        queue.getCache().clear();
        queue.add(jsonObjReq);
        queue.getCache().clear();
    }



    /**
     * The Atom feed is converted to JSON with XmlToJson, and yt:videoId is read from the first
     * element of feed.entry.
     */
    private void loadLatestVideo() {
        StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                "https://www.youtube.com/feeds/videos.xml?playlist_id=PLYeOeLSGtixAXsyag5fiLNS1R2rkTGvlc",
                new Response.Listener<String>()  {
                    @Override
                    public void onResponse(String response) {
                        XmlToJson xmlToJson = new XmlToJson.Builder(response).build();
                        try {
                    // Convert to JSONObject
                        JSONArray videoarray = xmlToJson.toJson().getJSONObject("feed").getJSONArray("entry");
                        JSONObject video0 = videoarray.getJSONObject(0);

                            videoId = video0.getString("yt:videoId");
                            // playButton is only made visible here, once videoId has been set, so
                            // its click handler runs with a parsed id.
                            if (playButton != null) {
                                playButton.setVisibility(View.VISIBLE);

                            }
                            Log.d("response-----vidid007---lvl--", "" + videoId);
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
        queue.add(jsonObjReq);
        queue.getCache().clear();
    }
    /**
     * Converts dp to pixels using the screen density and rounds the result, e.g. 400 dp at density
     * 2.0 gives 800 px, and 700 dp at 1.5 gives 1050 px.
     */
    public int dpToPx(int dp) {
        return Math.round(dp*(getApplicationContext().getResources().getDisplayMetrics().density));
    }

    /**
     * The dialog uses the Material alert theme on API 21 and up and the device-default dialog
     * theme below that.
     */
    void showUpdateDialog(String appname, String packagename) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(
                expired.this,
                android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ?
                        android.R.style.Theme_Material_Dialog_Alert :
                        android.R.style.Theme_DeviceDefault_Dialog
        );

        dialog.setIcon(null);
        dialog.setTitle(" Update " + appname);
        dialog.setMessage("Note: The below button takes you to " +
                "the App Store page of the app. You can update the " +
                "app from your appstore.");
        dialog.setPositiveButton("Open app on Appstore", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int i) {
                // The market: URI is tried first; if no app handles it, an explicit app-details
                // activity of another store app is tried, with the package name passed both as
                // intent data and as an extra.
                marketIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packagename)
                );
                try {startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    try {
                            Intent intent = new Intent();
                            intent.setPackage("com.amazon.venezia");
                            intent.setComponent(ComponentName.unflattenFromString("com.amazon.venezia/com.amazon.venezia.details.AppDetailsActivity"));
                            intent.setData(Uri.fromParts("application", packagename, null));
                            intent.putExtra("asin", "");
                            intent.putExtra("packageName", packagename);
                            startActivity(intent);
                        }catch (Exception ev){
                            // If neither store can be opened, the package name is shown so the
                            // user can look it up by hand.
                            Toast.makeText(getApplicationContext(), "No Appstore found. The packagename is "+packagename, Toast.LENGTH_LONG).show();
                        AppCenterHelper.trackEvent("NoAppStore");
                        int d=5/0;
                        finishAffinity();
                    }

                }
                // dismiss runs after either path, including when a store activity was started.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void finish() {
        super.finish();
        int d = 5 / 0;
        finishAffinity();

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        int d = 5 / 0;
        finish();
    }
    /**
     * Both fetches run on every start, not only on first creation, so the status text and button
     * are refreshed whenever the activity returns to the foreground.
     */
    @Override
    protected void onStart() {
        loadLatestVideo();
        checkForUpdate();
        super.onStart();
    }
    /**
     * Stopping the queue means requests still pending do not deliver their responses to this
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        queue.stop();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expired);
        queue = Volley.newRequestQueue(this);
        // This has to run before any trackEvent call in this activity, since the SDK only sends
        // events after start.
        AppCenterHelper.initAnalytics(getApplication());
        playerContainer = findViewById(R.id.yvpi);
        // Update layout parameters.
        LinearLayout.LayoutParams params;
        // TV devices get a fixed 700 dp wide container whose height wraps content; phones get a
        // 400 dp tall, full-width container.
        if (getPackageManager().hasSystemFeature("amazon.hardware.fire_tv") || getPackageManager().hasSystemFeature( PackageManager.FEATURE_TELEVISION)){
            params = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.width = dpToPx(700);
        }else{
            params = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
            params.height = dpToPx(400);
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        }
playerContainer.setLayoutParams(params);
        try{
            playerView = new YouTubePlayerView(this);
            // Automatic initialization must be off, or the library rejects the manual initialize
            // call below.
            playerView.setEnableAutomaticInitialization(false);
            // params2 is the container's own LayoutParams object, so the container and the player
            // view end up sharing one instance with the same size settings.
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
    if (getPackageManager().hasSystemFeature("amazon.hardware.fire_tv") || getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION)) {
        // For TV devices, set a fixed width and let height wrap content.

        params2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                params2.width = dpToPx(700);

    } else {
        params2.height = dpToPx(400); // Set predefined height
        params2.width = LinearLayout.LayoutParams.MATCH_PARENT;
    }
    playerView.setLayoutParams(params2);
            playerContainer.addView(playerView);
            AppCenterHelper.trackEvent("introvidloaded");
            SeekBar seekBar = findViewById(R.id.sbyt);
            playerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {

                @Override
                public void onReady(YouTubePlayer youTubePlayer) {
                    expired.this.youTubePlayer = youTubePlayer;
                }

                @Override
                public void onVideoDuration(YouTubePlayer youTubePlayer, float duration) {
                    super.onVideoDuration(youTubePlayer, duration);
                    // The seek bar works in whole seconds; fractions of the duration are
                    // truncated, e.g. 212.7 gives a max of 212.
                    seekBar.setMax((int) duration);
                    ((TextView) findViewById(R.id.tt)).setText(TimeUtilities.formatTime(duration));
                }

                /**
                 Called when the current video play time changes.
                 @param youTubePlayer The YouTube player instance
                 @param currentSecond the current play time (in seconds)
                 */
                @Override
                public void onCurrentSecond(YouTubePlayer youTubePlayer, float currentSecond) {
                    super.onCurrentSecond(youTubePlayer, currentSecond);
                    seekBar.setProgress((int) currentSecond);
                    ((TextView) findViewById(R.id.ct)).setText(TimeUtilities.formatTime(currentSecond));
                }

                @Override
                public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
                    playerState = state;
                    Log.d("bapl_set", "---->" + playerState);
                }
            });

            IFramePlayerOptions.Builder options = new IFramePlayerOptions.Builder();
            // Hiding the player's built-in controls leaves the seek bar and the ppv button as the
            // only controls; ccLoadPolicy(1) turns captions on by default.
            options.controls(0);
            options.rel(0);
            options.ivLoadPolicy(1);
            options.ccLoadPolicy(1);
            IFramePlayerOptions playerOptions = options.build();

            // The second argument lets the player react to network changes; onReady shows the
            // player UI and starts a fixed video 5 seconds in.
            playerView.initialize(new AbstractYouTubePlayerListener() {
                @Override
                public void onReady(YouTubePlayer youTubePlayer) {
                    expired.this.youTubePlayer =youTubePlayer;
                    if (expired.this.youTubePlayer != null) {
                        playerContainer.setVisibility(View.VISIBLE);
                        findViewById(R.id.ycb).setVisibility(View.VISIBLE);

                        currentVideoId = "0-iec44RquM";
                        expired.this.youTubePlayer.loadVideo(currentVideoId, 5.0f);
                        // playerState is set to PLAYING up front, so the first ppv press pauses
                        // even before any state change has been reported.
                        playerState = PlayerConstants.PlayerState.PLAYING;

                    }
                }
            }, true, playerOptions);
            /**
             * Seeks the player when the seek bar changes or is released
             */
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // This runs on every change, whether from the user or from setProgress in
                    // onCurrentSecond, because fromUser is not checked.
                    if (youTubePlayer != null && seekBar != null)
                        youTubePlayer.seekTo(seekBar.getProgress());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (youTubePlayer != null && seekBar != null)
                        youTubePlayer.seekTo(seekBar.getProgress());
                }
            });
            /**
             * Video play/Pause control
             */
            ((Button) findViewById(R.id.ppv)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (youTubePlayer != null) {
                        Log.d("------", "" + playerState);
                        // Every state other than PAUSED counts as playing, so BUFFERING, ENDED or
                        // UNSTARTED lead to pause rather than play.
                        if (playerState != PlayerConstants.PlayerState.PAUSED) {
                            youTubePlayer.pause();
                        } else {
                            youTubePlayer.play();
                        }

                    }
                }
            });
        }catch (Exception e){
            AppCenterHelper.trackEvent("introvidissue");
        }
        playButton = findViewById(R.id.slv);
        // Cues the newest feed video, or the current one if the parsed id is empty; cueing loads
        // the video at 5 seconds without starting playback.
        playButton.setOnClickListener(v ->
        {
            Log.d("val----lvl", "" + videoId);
            if(!videoId.isEmpty())
              currentVideoId = videoId;
            Log.d("val----lvl-----vi", "" + currentVideoId);
            youTubePlayer.cueVideo(currentVideoId, 5.0f);
        });
        // TV devices start at 20 sp and phones at 15 sp, before any offset from the slider.
        if (getPackageManager().hasSystemFeature("amazon.hardware.fire_tv") || getPackageManager().hasSystemFeature( PackageManager.FEATURE_TELEVISION)){
            baseTextSize = 20; // Base text size
        }else{
            baseTextSize = 15; // Base text size

        }
        Date currentTime = Calendar.getInstance().getTime();
        // The date is formatted as a two-digit day, the full month name and a four-digit year in
        // the device locale, and appended after the label's existing text.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy",
                java.util.Locale.getDefault());
        String FormattedDate = dateFormat.format(currentTime);

        ((TextView) findViewById(R.id.todaydate)).append( FormattedDate);
        ((TextView) findViewById(R.id.versionname)).append("1.302G6i");
        ((TextView) findViewById(R.id.whatsnewtxt)).setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTextSize);
        ((TextView) findViewById(R.id.todaydate)).setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTextSize);
        ((TextView) findViewById(R.id.versionname)).setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTextSize);
        SeekBar textSizeBar = findViewById(R.id.seekBar);
        // Only whatsnewtxt and todaydate follow the slider; versionname stays at the base size.
        // For example, on a TV with progress 6, the text is 20 + 6 = 26 sp.
        textSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // update UI or perform any action while the user is dragging the SeekBar
                textSizeOffset = seekBar.getProgress();
                ((TextView) findViewById(R.id.whatsnewtxt)).setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTextSize + textSizeOffset );

                ((TextView) findViewById(R.id.todaydate)).setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTextSize + textSizeOffset );

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // do something when the user stops interacting with the SeekBar
                textSizeOffset = seekBar.getProgress();
                ((TextView) findViewById(R.id.whatsnewtxt)).setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTextSize + textSizeOffset );
                ((TextView) findViewById(R.id.todaydate)).setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTextSize + textSizeOffset );
            }
        });

        // The focused slider gets a highlight color, as list rows do, so it stands out during
        // D-pad navigation on TV.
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
        ((Button) findViewById(R.id.update)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpdateDialog("Background Apps and Process List", "io.github.melmerex.bapl");
                AppCenterHelper.trackEvent("updateapp");

            }
        });
        ((Button) findViewById(R.id.agreed)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int d = 5 / 0;
                finishAffinity();

            }
        });
    }
}
