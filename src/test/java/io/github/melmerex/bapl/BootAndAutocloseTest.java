/*
 * Checks the boot receiver and the accessibility service's disable broadcast. BootReceiver is
 * called directly with each boot action after the start-on-boot preference is written, and the
 * started intents are read from the application shadow. A shadow replaces
 * AccessibilityService.disableSelf with a counter, so the service's reaction to the broadcast can
 * be seen as it is created, connected and destroyed.
 */
package io.github.melmerex.bapl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAccessibilityService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BootAndAutocloseTest.ShadowDisableSelf.class)
public class BootAndAutocloseTest {

    /** Counts disableSelf calls, which reach the system on a device. */
    @Implements(AccessibilityService.class)
    public static class ShadowDisableSelf extends ShadowAccessibilityService {
        /**
         * The counter is static because the shadow instance is not reachable from the test; setUp
         * zeroes it so counts from one test do not carry into the next.
         */
        static int disabled;

        @Implementation
        protected void disableSelf() {
            disabled++;
        }
    }

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowDisableSelf.disabled = 0;
    }

    void startOnBoot(boolean on) {
        // commit, unlike apply, writes synchronously, so the receiver called next reads the new
        // value.
        app.getSharedPreferences("OpenSUP", 0).edit().putBoolean("startupvalue", on).commit();
    }

    @Test
    public void bootStartsTheAppOnlyWhenStartOnBootIsOn() {
        startOnBoot(true);
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));

        // The locked-boot action starts nothing, even with the preference on.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedActivity());

        startOnBoot(false);
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bootOnFireTvStartsTheLeanbackLauncher() {
        // With this system feature set, the started intent carries the leanback launcher category
        // instead of the plain launcher one.
        shadowOf(app.getPackageManager()).setSystemFeature("amazon.hardware.fire_tv", true);
        startOnBoot(true);
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.hasCategory(Intent.CATEGORY_LEANBACK_LAUNCHER));
    }

    @Test
    public void theDisableBroadcastReachesAConnectedServiceOnly() {
        ServiceController<AppAccessibilityService> controller = Robolectric.buildService(AppAccessibilityService.class).create();
        AppAccessibilityService.sendDisableBroadcast(app);
        // The broadcast is delivered through the main looper, so the looper must be idled before
        // the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Created but not yet connected, the service does not react.
        assertEquals(0, ShadowDisableSelf.disabled);

        controller.get().onServiceConnected();
        AppAccessibilityService.sendDisableBroadcast(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDisableSelf.disabled);

        controller.destroy();
        AppAccessibilityService.sendDisableBroadcast(app);
        shadowOf(Looper.getMainLooper()).idle();
        // After destroy the count stays at 1, so the broadcast is acted on only between
        // onServiceConnected and destroy.
        assertEquals(1, ShadowDisableSelf.disabled);
    }
}
