/*
 * Exercises MainActivity end to end under Robolectric. install fills the fake package manager, and
 * start brings the activity up past its expiry check. Each test then clicks views, leaves and
 * returns with comeBack, and reads the app list, log text, started intents, toasts, dialogs and
 * saved preferences. Background loads are queued by the replaced AsyncTask executor and run only
 * in runTasks; click, start and comeBack all call it, so each assertion sees a finished load.
 * Preferences saved through prefs or saveList before start shape the first load.
 */
package io.github.melmerex.bapl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.GridLayoutManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The load tasks, run when a test lets them: a device runs them on a background thread. */
    final List<Runnable> tasks = new ArrayList<>();
    ActivityController<MainActivity> controller;

    @Before
    public void resetSharedState() {
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        // AppSettings fields are static and outlive the activity, so without this reset the
        // selections, modes and close sequence from one test would carry into the next.
        AppSettings.userapps = AppSettings.systemapps = AppSettings.seluapp = AppSettings.uapp = AppSettings.selsuapp = null;
        AppSettings.closeSequence = 0;
        AppSettings.selectToCloseMode = AppSettings.whitelistMode = AppSettings.pinMode = AppSettings.isTv = AppSettings.closingApp = false;
    }

    static void install(String name, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        // Flags decide where the package lands: FLAG_STOPPED keeps it out of the running list and
        // FLAG_SYSTEM moves it to the system list. Installing the same name again replaces the
        // package, which is how these tests mark a running app as stopped.
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // Each package gets an icon so that icon lookups for it succeed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(name, new ColorDrawable(Color.GRAY));
    }

    /** Runs the load tasks started so far and what they post to the main thread. */
    void runTasks() {
        // Tasks queued while others run are picked up by the same loop, since the front is removed
        // on each pass.
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Starts MainActivity as the launcher does, running behind the expiry check what onCreate runs
     * once it passes; the first load task ends after the resume.
     */
    MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = controller.get();
        main.setupmain();
        controller.start().postCreate(null).resume().visible();
        runTasks();
        return main;
    }

    void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Idling before runTasks lets whatever the click posts run first, including anything that
        // queues a load.
        shadowOf(Looper.getMainLooper()).idle();
        runTasks();
    }

    /** Leaves the app for the screen it opened and comes back. */
    void comeBack() {
        // Restart, start and resume replay a return from another screen, which is when the list
        // reloads and the next close step runs.
        controller.pause().stop().restart().start().resume();
        runTasks();
    }

    static Intent lastStarted(MainActivity main) {
        Intent last = null;
        // Drains every start queued so far and returns the last one, or null if there are none.
        // Calling it and ignoring the result clears older starts, such as the what's-new screen
        // opened on first start.
        for (Intent next = shadowOf(main).getNextStartedActivity(); next != null; next = shadowOf(main).getNextStartedActivity()) {
            last = next;
        }
        return last;
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int background(View view) {
        // A view with no background counts as transparent; any background that is set is assumed
        // to be a ColorDrawable.
        return view.getBackground() == null ? Color.TRANSPARENT : ((ColorDrawable) view.getBackground()).getColor();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static View row(MainActivity main, int position) {
        // Idling first lets the grid lay out, so a holder exists for the position.
        shadowOf(Looper.getMainLooper()).idle();
        return main.rvApps.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void startPastTheDateShowsTheExpiredNoticeAndOpensTheExpiredScreen() {
        // Without start's manual setupmain step, onCreate takes its expired path: the log shows
        // today's date in dd MMMM yyyy form, the version string and the expired text, and the
        // expired screen opens.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        String text = main.log.getText().toString();
        assertTrue(text, text.contains(new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(new Date())));
        assertTrue(text, text.contains("1.302G6i(30)"));
        assertTrue(text, text.contains(main.getString(R.string.expired)));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(expired.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void firstStartListsTheRunningUserAppsSortedAndOpensWhatsNew() {
        install("com.zeta", 0);
        install("com.alpha", 0);
        install("com.stopped", ApplicationInfo.FLAG_STOPPED);
        install("com.system", ApplicationInfo.FLAG_SYSTEM);

        MainActivity main = start();

        // com.stopped (FLAG_STOPPED) and com.system (FLAG_SYSTEM) are left out, and the two user
        // apps are sorted by name whatever order they were installed in.
        assertEquals(Arrays.asList("com.alpha", "com.zeta"), main.applist);
        assertEquals("2 App(s) open in background.", main.log.getText().toString());
        assertEquals(2, main.rvApps.getAdapter().getItemCount());
        assertEquals(main.getPackageManager().getInstalledPackages(0).size(), main.pdia.getMax());
        assertEquals(whatsnew.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void suSwitchesToSystemAppsAndRefreshRescans() {
        install("com.alpha", 0);
        install("com.system", ApplicationInfo.FLAG_SYSTEM);
        MainActivity main = start();
        // The scan saves both lists to the default preferences as JSON arrays, which is why the
        // quoted names appear in the stored strings.
        assertTrue(prefs().getString("userapps", "").contains("\"com.alpha\""));
        assertTrue(prefs().getString("systemapps", "").contains("\"com.system\""));

        click(main, R.id.su);
        // The first su click lists only the system package. The second su click comes before
        // com.beta is installed, so only the rescan started by refresh can find it.
        assertEquals(Arrays.asList("com.system"), main.applist);

        click(main, R.id.su);
        install("com.beta", 0);
        click(main, R.id.refresh);
        assertEquals(Arrays.asList("com.alpha", "com.beta"), main.applist);
    }

    @Test
    public void uninstalledAppsLeaveTheListAndPinnedAppsComeFirstButWhitelistedOnesAreHidden() throws Exception {
        install("com.alpha", 0);
        install("com.beta", 0);
        install("com.zeta", 0);
        install("com.gone", 0);
        // Both lists are saved before start so the first load applies them: com.zeta is pinned and
        // com.beta is whitelisted.
        saveList("pintotop", "com.zeta");
        saveList("whitelistappnames", "com.beta");
        MainActivity main = start();
        // Pinned com.zeta comes first, whitelisted com.beta is hidden, and the rest follow in name
        // order.
        assertEquals(Arrays.asList("com.zeta", "com.alpha", "com.gone"), main.applist);

        shadowOf(main.getPackageManager()).deletePackage("com.gone");
        // The next reload drops com.gone because the package no longer exists, while the pinned
        // order holds.
        click(main, R.id.sl);
        assertEquals(Arrays.asList("com.zeta", "com.alpha"), main.applist);
    }

    private static void saveList(String key, String... names) {
        // The names are stored as a Gson JSON array string, the same form the app writes under
        // whitelistappnames, and committed so that start reads them.
        prefs().edit().putString(key, new com.google.gson.Gson().toJson(Arrays.asList(names))).commit();
    }

    @Test
    public void tappingAnAppOpensItsAppInfoAndItsRowGoesOnceItIsStopped() {
        install("com.alpha", 0);
        install("com.zeta", 0);
        MainActivity main = start();
        // Clears the what's-new start so that later lastStarted calls return only what the taps
        // open.
        lastStarted(main);

        row(main, 0).performClick();
        assertEquals("com.alpha", ShadowToast.getTextOfLatestToast());
        Intent details = lastStarted(main);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.alpha", details.getDataString());

        // An app that is still running stays in the list after the return.
        comeBack();
        assertEquals(Arrays.asList("com.alpha", "com.zeta"), main.applist);

        row(main, 0).performClick();
        // com.alpha is marked stopped while its details screen is open, so it is gone after the
        // return and the log count drops to 1; a second return changes nothing.
        install("com.alpha", ApplicationInfo.FLAG_STOPPED);
        comeBack();
        assertEquals(Arrays.asList("com.zeta"), main.applist);
        assertEquals("1 App(s) open in background.", main.log.getText().toString());
        comeBack();
        assertEquals(Arrays.asList("com.zeta"), main.applist);

        // Once details screens can no longer be resolved, the tap shows a dialog instead, and its
        // positive button closes it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row(main, 0).performClick();
        AlertDialog noAppInfo = ShadowAlertDialog.getLatestAlertDialog();
        press(noAppInfo, AlertDialog.BUTTON_POSITIVE);
        assertEquals(false, noAppInfo.isShowing());
    }

    @Test
    public void closeAllWalksEveryAppInfoScreenOnePerReturnThenReloads() {
        install("com.alpha", 0);
        install("com.beta", 0);
        install("com.zeta", 0);
        MainActivity main = start();
        lastStarted(main);

        // Close-all opens each package's details screen in turn, one per return to the app,
        // starting with com.alpha.
        click(main, R.id.closeallappstv);
        assertEquals("package:com.alpha", lastStarted(main).getDataString());
        install("com.alpha", ApplicationInfo.FLAG_STOPPED);
        // com.alpha stops and com.beta is removed while the first screen is open, so the next
        // return skips com.beta and opens com.zeta.
        shadowOf(main.getPackageManager()).deletePackage("com.beta");
        comeBack();
        assertEquals("package:com.zeta", lastStarted(main).getDataString());
        comeBack();
        // After the last package nothing more is started, the close sequence is back at 0, and the
        // reload lists only com.zeta because com.alpha is stopped.
        assertEquals(null, lastStarted(main));
        assertEquals(0, AppSettings.closeSequence);
        assertEquals(Arrays.asList("com.zeta"), main.applist);
    }

    @Test
    public void selectAppsToCloseMarksInvertsClearsRestoresAndClosesTheChosenOnes() {
        install("com.alpha", 0);
        install("com.zeta", 0);
        MainActivity main = start();
        lastStarted(main);

        click(main, R.id.selectmultiple);
        // Selection mode shows sortlist and hides closeAll.
        assertEquals(View.VISIBLE, main.findViewById(R.id.sortlist).getVisibility());
        assertEquals(View.GONE, main.closeAll.getVisibility());
        row(main, 0).performClick();
        // A selected row turns white and its package joins AppSettings.uapp; ls becomes visible
        // once something is selected.
        assertEquals(Color.WHITE, background(row(main, 0)));
        assertEquals(Arrays.asList("com.alpha"), AppSettings.uapp);
        assertEquals(View.VISIBLE, main.ls.getVisibility());

        click(main, R.id.srem);
        // srem replaces the selection with its complement: with com.alpha chosen out of two, only
        // com.zeta is left, and the row colors follow.
        assertEquals(Arrays.asList("com.zeta"), AppSettings.uapp);
        assertEquals(Color.TRANSPARENT, background(row(main, 0)));
        assertEquals(Color.WHITE, background(row(main, 1)));

        click(main, R.id.ls);
        // After this click only com.zeta's details screen opens, the chosen names are saved under
        // tocloseappnames, and selectmult is unchecked.
        assertEquals("package:com.zeta", lastStarted(main).getDataString());
        assertTrue(prefs().getString("tocloseappnames", "").contains("com.zeta"));
        assertEquals(false, main.selectmult.isChecked());

        comeBack();
        click(main, R.id.selectmultiple);
        // lts brings back the saved selection, com.zeta; dall then clears it and hides ls again.
        click(main, R.id.lts);
        assertEquals(Arrays.asList("com.zeta"), AppSettings.uapp);
        click(main, R.id.dall);
        assertTrue(AppSettings.uapp.isEmpty());
        assertEquals(View.GONE, main.ls.getVisibility());
    }

    @Test
    public void whitelistedAppsAreSavedAndHiddenButShownWhileTheWhitelistIsEdited() {
        install("com.alpha", 0);
        install("com.zeta", 0);
        MainActivity main = start();

        click(main, R.id.selectwlist);
        row(main, 0).performClick();
        assertEquals(Color.WHITE, background(row(main, 0)));
        click(main, R.id.saveselection);
        // The whitelist is stored as a JSON array under whitelistappnames, and the saved app
        // disappears from the list at once.
        assertEquals("[\"com.alpha\"]", prefs().getString("whitelistappnames", null));
        assertEquals(Arrays.asList("com.zeta"), main.applist);
        assertEquals(false, main.wlistselec.isChecked());

        click(main, R.id.selectwlist);
        // While the whitelist is being edited, the hidden app is shown again and is already marked
        // white from the saved list.
        assertEquals(Arrays.asList("com.alpha", "com.zeta"), main.applist);
        assertEquals(Color.WHITE, background(row(main, 0)));
        // swrem inverts the whitelist selection the same way srem does, and dwall empties it.
        click(main, R.id.swrem);
        assertEquals(Arrays.asList("com.zeta"), AppSettings.seluapp);
        click(main, R.id.dwall);
        assertTrue(AppSettings.seluapp.isEmpty());
    }

    @Test
    public void pinnedAppsComeFirstAndOpttAndIpttTurnTheTwoPartsOff() {
        install("com.alpha", 0);
        install("com.zeta", 0);
        MainActivity main = start();

        click(main, R.id.ptt);
        // Row 1 is com.zeta; pinning it puts it first once the selection is saved.
        row(main, 1).performClick();
        click(main, R.id.saveselection);
        assertEquals(Arrays.asList("com.zeta", "com.alpha"), main.applist);

        click(main, R.id.optt);
        // optt leaves only the pinned part of the list and iptt only the unpinned part. Each one
        // toggles, so optt is clicked again before iptt.
        assertEquals(Arrays.asList("com.zeta"), main.applist);
        click(main, R.id.optt);
        click(main, R.id.iptt);
        assertEquals(Arrays.asList("com.alpha"), main.applist);
    }

    @Test
    public void theSeekBarSetsTheColumnWidthAndSlSwitchesToFullRows() {
        install("com.alpha", 0);
        MainActivity main = start();
        GridLayoutManager grid = (GridLayoutManager) main.rvApps.getLayoutManager();
        // The span count is 320 divided by the column width using integer division: 3 at the
        // starting 100, and 2 once progress is set to 150.
        assertEquals(320 / 100, grid.getSpanCount());
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) row(main, 0)).getOrientation());

        ((SeekBar) main.findViewById(R.id.seekBar)).setProgress(150);
        assertEquals(320 / 150, ((GridLayoutManager) main.rvApps.getLayoutManager()).getSpanCount());
        main.cl = 400;
        assertEquals(0, main.computeColumns(main));
        main.cl = 150;

        click(main, R.id.sl);
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) row(main, 0)).getOrientation());
    }

    @Test
    public void pkglistShowsTheInstalledCount() {
        MainActivity main = start();
        click(main, R.id.pkglist);
        int installed = main.getPackageManager().getInstalledPackages(0).size();
        assertEquals(installed + " installed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void preferencesFromTheButtonOrMenuKeySaveStartOnBootAndQuickShortcuts() {
        MainActivity main = start();
        assertEquals(View.GONE, main.qs.getVisibility());

        click(main, R.id.settings);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        // The checkbox writes startupvalue to the OpenSUP preferences as soon as it changes,
        // before the dialog is closed.
        assertTrue(main.getSharedPreferences("OpenSUP", 0).getBoolean("startupvalue", false));
        assertEquals("Enable Quick Shortcuts", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // The neutral button toggles quick shortcuts: it shows qs, saves qsb as true, and its
        // label reads Disable the next time the dialog opens.
        press(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(View.VISIBLE, main.qs.getVisibility());
        assertTrue(prefs().getBoolean("qsb", false));

        // The menu key opens the same dialog and onKeyDown reports the key as handled; the
        // checkbox shows the saved value.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((CheckBox) again.findViewById(R.id.checkbox)).isChecked());
        assertEquals("Disable Quick Shortcuts", again.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void quickShortcutsOpenAnInstalledAppOrOfferTheStores() {
        // qsb is saved before start so quick shortcuts are on from the first load.
        prefs().edit().putBoolean("qsb", true).commit();
        ComponentName speedTest = new ComponentName("io.github.sampledev.mynetspeedtest", "io.github.sampledev.mynetspeedtest.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(speedTest);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Only the first shortcut's package gets a launcher activity, so it alone counts as
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(speedTest, launcher);
        MainActivity main = start();
        lastStarted(main);

        click(main, R.id.oabe);
        assertEquals(View.VISIBLE, main.findViewById(R.id.oab).getVisibility());
        click(main, R.id.more);
        assertEquals(View.VISIBLE, main.findViewById(R.id.oth).getVisibility());
        LinearLayout bar = main.findViewById(R.id.blist);
        assertEquals("NetSpeed Test", ((Button) bar.getChildAt(0)).getText().toString());

        bar.getChildAt(0).performClick();
        // An installed shortcut starts its launcher activity directly.
        assertEquals(speedTest, lastStarted(main).getComponent());

        bar.getChildAt(1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("App: Wireless File Manager is not installed.", shadowOf(dialog).getTitle().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // A shortcut whose app is missing asks first, and the positive button opens its market
        // details page.
        assertEquals("market://details?id=io.github.sampledev.wirelessexplorer", lastStarted(main).getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        bar.getChildAt(3).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // When no store resolves, a toast names the package instead.
        assertEquals("No Appstore found. The packagename is io.github.sampledev.tvnetspeed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adsLoadAtMostEveryTwoMinutesAndRowTapsAreCounted() {
        install("com.alpha", 0);
        MainActivity main = start();
        long loadedAt = main.getvalue2();
        assertTrue(loadedAt > 0);
        // The bound is strict: 120000 after the last load is still too soon, and 120001 is
        // allowed.
        assertEquals(false, main.shouldLoadAd(loadedAt + 120000L));
        assertTrue(main.shouldLoadAd(loadedAt + 120001L));

        main.onItemClick(row(main, 0), 0);
        main.onItemClick(row(main, 0), 0);
        assertEquals(2, main.getvalue());
        // Two row taps raise the counter to 2 and leave the load time as it was.
        assertEquals(loadedAt, main.getvalue2());
    }

    @Test
    public void introOpensWhatsNewAndBackFinishes() {
        MainActivity main = start();
        lastStarted(main);
        click(main, R.id.intro);
        assertEquals(whatsnew.class.getName(), lastStarted(main).getComponent().getClassName());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void enableacLeadsToTheSettingsOrDisablesAnEnabledService() {
        MainActivity main = start();
        lastStarted(main);
        Application app = RuntimeEnvironment.getApplication();

        click(main, R.id.enableac);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Please Grant our app Accessibility permission"));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // With the service not enabled, the dialog's positive button opens the accessibility
        // settings.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // ENABLED_ACCESSIBILITY_SERVICES is a colon-separated list of flattened component names;
        // the app's service comes second here, so the check finds it even when it is not first.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.other/.Service:io.github.melmerex.bapl/io.github.melmerex.bapl.AppAccessibilityService");
        click(main, R.id.enableac);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Autoclose is currently enabled.", shadowOf(dialog).getMessage().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(AppAccessibilityService.DISABLE_SERVICE_ACTION, sent.getAction());
        // The disable broadcast is addressed to the app's own package.
        assertEquals(app.getPackageName(), sent.getPackage());
    }
}
