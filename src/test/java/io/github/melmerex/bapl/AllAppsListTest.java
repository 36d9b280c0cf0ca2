/*
 * Drives AllAppsList under Robolectric against a fake package manager. install registers packages
 * and their launcher activities, and start builds the screen and runs the queued background load.
 * The tests then read the resulting rows, the count text, toasts and started intents. setUp
 * replaces the AsyncTask executor so loads run only when load drains the queue, and the main
 * looper is idled after each task so posted results land. The touchscreen feature is on by
 * default; one test turns it off to change which launcher category counts.
 */
package io.github.melmerex.bapl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** AllAppsList as the host starts it by name. */
@RunWith(RobolectricTestRunner.class)
public class AllAppsListTest {
    final List<Runnable> tasks = new ArrayList<>();
    ShadowPackageManager packages;

    @Before
    public void setUp() {
        // Queuing tasks instead of running them keeps loading in step with the test: nothing loads
        // until load runs.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
    }

    void install(String name, int flags, String category, String... activities) throws Exception {
        // The package and its flags come from MainActivityTest.install. This adds one activity per
        // name under that package, each answering MAIN with the given category, so com.user with
        // Main and Second gets two launcher activities.
        MainActivityTest.install(name, flags);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        for (String activity : activities) {
            ComponentName component = new ComponentName(name, name + "." + activity);
            packages.addActivityIfNotPresent(component);
            packages.addIntentFilterForActivity(component, filter);
        }
    }

    AllAppsList start() {
        AllAppsList screen = Robolectric.buildActivity(AllAppsList.class).setup().get();
        load();
        return screen;
    }

    void load() {
        // Removing from the front on each pass, rather than iterating, also picks up tasks that a
        // run or the idle queues in turn.
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static List<String> rows(AllAppsList screen) {
        List<String> rows = new ArrayList<>();
        for (AppInfo app : screen.appList) {
            // Section headers have an empty package name, so their label is recorded instead.
            rows.add(app.packageName.isEmpty() ? app.label : app.packageName);
        }
        return rows;
    }

    static void tap(AllAppsList screen, int position) {
        // Idling first lets the RecyclerView lay out. Before that,
        // findViewHolderForAdapterPosition returns null and the click would throw.
        shadowOf(Looper.getMainLooper()).idle();
        screen.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void listsEachLauncherAppOnceUnderUserAndSystemHeaders() throws Exception {
        install("com.user", 0, Intent.CATEGORY_LAUNCHER, "Main", "Second");
        install("com.system", ApplicationInfo.FLAG_SYSTEM, Intent.CATEGORY_LAUNCHER, "Main");
        install("com.tvonly", 0, Intent.CATEGORY_LEANBACK_LAUNCHER, "Main");
        install("com.nolauncher", 0, Intent.CATEGORY_DEFAULT, "Main");

        AllAppsList screen = start();

        // com.user is listed once even though it has two launcher activities, and the
        // leanback-only and non-launcher packages are absent. The screen's own package counts as a
        // user app, so the user header says 2; 2 + 1 apps give the 3 in the count text, and 2
        // headers + 3 apps give the 5 rows.
        assertEquals(List.of("2 User Apps", "com.user", "io.github.melmerex.bapl", "1 Sys Apps", "com.system"), rows(screen));
        assertEquals("3 App(s) installed", screen.mainText.getText().toString());
        assertEquals(5, screen.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void withoutATouchscreenLeanbackLauncherAppsAreListedToo() throws Exception {
        packages.setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
        install("com.tvonly", 0, Intent.CATEGORY_LEANBACK_LAUNCHER, "Main");

        AllAppsList screen = start();

        // With no touchscreen, com.tvonly joins the user apps after the screen's own package. The
        // system header stays, with a count of 0 and no rows under it.
        assertEquals(List.of("2 User Apps", "io.github.melmerex.bapl", "com.tvonly", "0 Sys Apps"), rows(screen));
    }

    @Test
    public void tappingAnAppOpensItsAppInfoAndAHeaderSaysWhatIsListedAndRefreshReloads() throws Exception {
        AllAppsList screen = start();

        // Position 1 is the first app, since position 0 is the user header.
        tap(screen, 1);
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:io.github.melmerex.bapl", details.getDataString());
        assertEquals("io.github.melmerex.bapl", ShadowToast.getTextOfLatestToast());

        tap(screen, 0);
        assertEquals("1 User Apps are listed below.", ShadowToast.getTextOfLatestToast());

        install("com.user", 0, Intent.CATEGORY_LAUNCHER, "Main");
        // Refresh queues a new load, so load must run before the count is read: the screen's own
        // package plus com.user gives 2.
        screen.findViewById(R.id.refresh).performClick();
        load();
        assertEquals("2 App(s) installed", screen.mainText.getText().toString());
    }

    @Test
    public void launcherButtonsOpenTheAppOrItsStorePageAndTheBarHidesAndShows() throws Exception {
        install("io.github.example.tvcalendar", 0, Intent.CATEGORY_LAUNCHER, "Main");
        AllAppsList screen = start();

        // cal starts the launcher activity of an installed package; memon names a package that is
        // not installed and opens its store page instead.
        screen.findViewById(R.id.cal).performClick();
        assertEquals("io.github.example.tvcalendar.Main", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.memon).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.amazon.venezia/com.amazon.venezia.details.AppDetailsActivity", store.getComponent().flattenToString());
        assertEquals("io.github.example.memorycleaner", store.getStringExtra("packageName"));

        // checkActivities(true) makes startActivity throw for intents that no registered activity
        // resolves, so the same click now falls back to the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        screen.findViewById(R.id.memon).performClick();
        assertEquals("No AppStore Found.", ShadowToast.getTextOfLatestToast());

        // oabd and oabe swap visibility: the first hides oab and shows oabe, and the second
        // restores oab and hides oabe.
        screen.findViewById(R.id.oabd).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.oab).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.oabe).getVisibility());
        screen.findViewById(R.id.oabe).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.oab).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.oabe).getVisibility());
    }
}
