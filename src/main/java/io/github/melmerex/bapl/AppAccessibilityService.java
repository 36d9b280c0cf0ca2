package io.github.melmerex.bapl;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

@SuppressLint("NewApi")
public class AppAccessibilityService extends AccessibilityService {

    /**
     * The package is set so the broadcast reaches only receivers inside this app.
     */
    static void sendDisableBroadcast(Context ctx) {
        // Whatever listens for this action must use the same string.
        Intent i = new Intent("io.github.melmerex.bapl.DISABLE_SERVICE_ACTION");
        i.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(i);
    }

    /**
     * Events and interrupts are deliberately left empty; the service only needs to be enabled.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
