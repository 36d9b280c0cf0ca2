package io.github.melmerex.bapl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app under Robolectric as a device's host would, prints what each screen shows
 * and saves a PNG of it under target/. Not part of the test run; run one start by name, e.g.
 * mvn -q test -Dtest=StartApp#launcher (or #allApps, #boot).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** MainActivity as the launcher starts it, then the screen it opened. */
    @Test
    public void launcher() throws Exception {
        // The manifest's launcher intent gives MainActivity the same action and category a
        // launcher sends.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("io.github.melmerex.bapl");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Lets work posted during setup run before the log text is read.
        idle();
        System.out.println("MainActivity shows: " + main.log.getText());
        save(main, "MainActivity");
        // This takes the started intent off Robolectric's queue, so a second call would give the
        // next one or null.
        Intent opened = shadowOf(main).getNextStartedActivity();
        System.out.println("It opened: " + (opened == null ? "nothing" : opened.getComponent().getClassName()));
        if (opened != null && opened.getComponent().getClassName().endsWith(".expired")) {
            // Passing the started intent hands the expired screen whatever extras MainActivity put
            // on it.
            expired screen = Robolectric.buildActivity(expired.class, opened).setup().get();
            idle();
            System.out.println("expired shows: " + ((TextView) screen.findViewById(R.id.whatsnewtxt)).getText());
            save(screen, "expired");
        }
    }

    /** AllAppsList started by name (am start -n io.github.melmerex.bapl/.AllAppsList on a device). */
    @Test
    public void allApps() throws Exception {
        AllAppsList screen = Robolectric.buildActivity(AllAppsList.class).setup().get();
        idle();
        System.out.println("AllAppsList shows: " + screen.mainText.getText());
        save(screen, "AllAppsList");
    }

    /** The boot broadcast as the system sends it. */
    @Test
    public void boot() {
        new BootReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Null here means BootReceiver started no activity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("On boot it started: " + (started == null ? "nothing (start-on-boot is off)" : started));
    }

    /**
     * About one second in all: each pass runs what the main looper has due, and each pause lets
     * background threads post their results.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so the activity must already be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screenshot.dir property replaces target; the folder must exist, as FileOutputStream
        // does not create it.
        File file = new File(System.getProperty("screenshot.dir", "target"), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality value here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
