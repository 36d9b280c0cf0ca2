package io.github.melmerex.bapl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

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

    @Before
    public void resetSharedState() {
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        AppSettings.userapps = AppSettings.systemapps = AppSettings.seluapp = AppSettings.uapp = AppSettings.selsuapp = null;
        AppSettings.a1ct1 = 0;
        AppSettings.wlist = AppSettings.blist = AppSettings.sulist = AppSettings.isTv = AppSettings.a1ct = false;
    }

    static void install(String name, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Runs the load tasks started so far and what they post to the main thread. */
    void runTasks() {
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
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = controller.get();
        main.setupmain();
        controller.start().postCreate(null).resume().visible();
        runTasks();
        return main;
    }

    static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(MainActivity main, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.rvApps.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void startPastTheDateShowsTheExpiredNoticeAndOpensTheExpiredScreen() {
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

        assertEquals(Arrays.asList("com.alpha", "com.zeta"), main.applist);
        assertEquals("2 App(s) open in background.", main.log.getText().toString());
        assertEquals(2, main.rvApps.getAdapter().getItemCount());
        assertEquals(whatsnew.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
