/*
 * Checks the whatsnew and expired screens directly. Text helpers read views, and click idles the
 * main looper after each tap. Each test builds a screen, changes sliders, checkboxes and buttons,
 * then reads text sizes, preferences, toasts and started intents. The player is replaced by a
 * java.lang.reflect.Proxy that records seekTo calls. The expired screen's update check is pointed
 * at a local HttpServer before the screen starts, then polled until its text changes.
 */
package io.github.melmerex.bapl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The what's-new and expired screens, as MainActivity opens them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static float size(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getTextSize();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling runs what the click posts, such as dialogs and activity starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void whatsNewShowsTheIntroWithAPlayerAndTheSliderAddsToTheBaseTextSize() {
        whatsnew screen = Robolectric.buildActivity(whatsnew.class).setup().get();
        assertEquals(screen.getString(R.string.ttext), text(screen, R.id.ttext));
        assertTrue(((LinearLayout) screen.findViewById(R.id.yvpi)).getChildAt(0) instanceof YouTubePlayerView);
        for (int id : new int[] {R.id.ppv, R.id.efs, R.id.rvid, R.id.slv}) {
            assertTrue(screen.findViewById(id).hasOnClickListeners());
        }
        click(screen, R.id.efs);

        List<Object> seeks = new ArrayList<>();
        // The Proxy answers every YouTubePlayer method with null and records only the first
        // argument of each seekTo call, so the test can tell whether the time slider moved the
        // video.
        screen.player = (YouTubePlayer) Proxy.newProxyInstance(YouTubePlayer.class.getClassLoader(), new Class<?>[] {YouTubePlayer.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("seekTo")) {
                        seeks.add(args[0]);
                    }
                    return null;
                });
        SeekBar time = screen.findViewById(R.id.sbyt);
        time.setMax(100);
        time.setProgress(30);
        // A setProgress call from code reports fromUser as false, and no seek follows.
        assertTrue(seeks.isEmpty());
        shadowOf(time).getOnSeekBarChangeListener().onProgressChanged(time, 30, true);
        // Calling the listener as a user change seeks to the progress as a float: 30 gives 30f.
        assertEquals(Arrays.asList(30f), seeks);

        ((SeekBar) screen.findViewById(R.id.seekBar)).setProgress(6);
        for (int id : new int[] {R.id.whatsnewtxt, R.id.ttext, R.id.suttext}) {
            // Each of the three texts is the base 15 plus the progress 6.
            assertEquals(15 + 6, size(screen, id), 0.01);
        }

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEVISION, true);
        whatsnew tv = Robolectric.buildActivity(whatsnew.class).setup().get();
        ((SeekBar) tv.findViewById(R.id.seekBar)).setProgress(3);
        // With the television feature the base for ttext is 20, so progress 3 gives 23.
        assertEquals(20 + 3, size(tv, R.id.ttext), 0.01);
    }

    @Test
    public void whatsNewSavesStartOnBootAndQuickShortcutsAndAgreedMarksItSeen() {
        whatsnew screen = Robolectric.buildActivity(whatsnew.class).setup().get();
        ((CheckBox) screen.findViewById(R.id.checkbox)).setChecked(true);
        // The checkbox writes startupvalue to OpenSUP at once.
        assertTrue(screen.getSharedPreferences("OpenSUP", 0).getBoolean("startupvalue", false));

        click(screen, R.id.settings);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CheckBox inDialog = dialog.findViewById(R.id.checkbox);
        // The settings dialog's checkbox starts from the saved value and writes back to it when
        // changed.
        assertTrue(inDialog.isChecked());
        inDialog.setChecked(false);
        assertEquals(false, screen.getSharedPreferences("OpenSUP", 0).getBoolean("startupvalue", true));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("qsb", false));
        // The neutral button saves qsb as true in the default preferences and confirms with a
        // toast.
        assertEquals("Enabled Quick Shortcuts.", ShadowToast.getTextOfLatestToast());

        click(screen, R.id.subscribe);
        assertEquals("https://youtube.com/@examplecreator", shadowOf(screen).getNextStartedActivity().getDataString());

        click(screen, R.id.agreed);
        assertTrue(screen.isFinishing());
        // agreed finishes the screen and saves fvalue as true under WFirstTime.
        assertTrue(screen.getSharedPreferences("WFirstTime", 0).getBoolean("fvalue", false));
    }

    /** Opens the expired screen with its update file served by a small HTTP server of the test's own. */
    static expired openExpired(HttpServer server, String path) throws InterruptedException {
        ActivityController<expired> controller = Robolectric.buildActivity(expired.class).create();
        expired screen = controller.get();
        // The URL is set after create and before start, so the check that begins later fetches
        // from the local server.
        screen.updateUrl = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        controller.start().postCreate(null).resume().visible();
        String before = text(screen, R.id.whatsnewtxt);
        // The fetch runs off the main thread, so the loop idles and sleeps in 10 ms steps, at most
        // 400 times (about 4 seconds), until the text differs from what it was. If the text never
        // changes, the screen is returned as it is.
        for (int i = 0; i < 400 && text(screen, R.id.whatsnewtxt).equals(before); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return screen;
    }

    @Test
    public void expiredShowsTheDateAndVersionAndAnswersTheUpdateCheck() throws Exception {
        // Port 0 lets the system pick a free port, which openExpired reads back from the server
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String[][] files = {{"/newer", "{\"baplG\":31,\"baplA\":31}"}, {"/same", "{\"baplG\":30,\"baplA\":30}"}, {"/none", "{}"}};
        for (String[] file : files) {
            // Each path serves its JSON body with status 200 and an exact Content-Length. /missing
            // has no context, so the server answers it with 404.
            server.createContext(file[0], exchange -> {
                byte[] body = file[1].getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
        }
        server.start();
        try {
            expired screen = openExpired(server, "/newer");
            assertEquals("Today's date: " + new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(new Date()), text(screen, R.id.todaydate));
            assertEquals("Version: 1.302G6i", text(screen, R.id.versionname));
            assertEquals("Update available.", text(screen, R.id.whatsnewtxt));

            // Values of 30 or missing keys give the standard expiry notice, while a failed fetch
            // gives the could-not-check text.
            assertTrue(text(openExpired(server, "/same"), R.id.whatsnewtxt).startsWith("You are seeing this message because"));
            assertTrue(text(openExpired(server, "/none"), R.id.whatsnewtxt).startsWith("You are seeing this message because"));
            assertTrue(text(openExpired(server, "/missing"), R.id.whatsnewtxt).startsWith("Sorry, Could not check"));
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the port bound.
            server.stop(0);
        }
    }

    @Test
    public void expiredSliderSizesTheTextAndUpdateOffersTheStores() throws Exception {
        expired screen = Robolectric.buildActivity(expired.class).setup().get();
        assertTrue(((LinearLayout) screen.findViewById(R.id.yvpi)).getChildAt(0) instanceof YouTubePlayerView);
        ((SeekBar) screen.findViewById(R.id.seekBar)).setProgress(5);
        assertEquals(15 + 5, size(screen, R.id.whatsnewtxt), 0.01);
        assertEquals(15 + 5, size(screen, R.id.todaydate), 0.01);
        // The version name keeps its size of 15, while the slider's 5 is added to the other two
        // texts.
        assertEquals(15, size(screen, R.id.versionname), 0.01);

        click(screen, R.id.update);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With activity checking off, the start is recorded whatever resolves, so the market
        // details URL is what appears.
        assertEquals("market://details?id=io.github.melmerex.bapl", shadowOf(screen).getNextStartedActivity().getDataString());

        ComponentName amazon = ComponentName.unflattenFromString("com.amazon.venezia/com.amazon.venezia.details.AppDetailsActivity");
        IntentFilter storePage = new IntentFilter();
        storePage.addDataScheme("application");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(amazon);
        // A store component is registered with a filter for the application scheme and checking is
        // turned on, so the next update click resolves to that component.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(amazon, storePage);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(screen, R.id.update);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(amazon, store.getComponent());
        // The store intent targets the registered component and carries the package name as an
        // extra.
        assertEquals("io.github.melmerex.bapl", store.getStringExtra("packageName"));
    }
}
