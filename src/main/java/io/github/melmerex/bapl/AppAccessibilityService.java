/*
 * An accessibility service that reacts to no events and exists so the app can switch it off on
 * request. While connected, it registers a receiver for a broadcast scoped to this package.
 * sendDisableBroadcast fires that broadcast, and the receiver responds by calling disableSelf. The
 * receiver is registered in onServiceConnected and unregistered in onDestroy, so the broadcast
 * only has an effect between those two callbacks.
 */
package io.github.melmerex.bapl;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.accessibility.AccessibilityEvent;

@SuppressLint("NewApi")
public class AppAccessibilityService extends AccessibilityService {

    static final String DISABLE_SERVICE_ACTION = "io.github.melmerex.bapl.DISABLE_SERVICE_ACTION";

    /**
     * Disables the service when the app asks for it through sendDisableBroadcast.
     */
    private final BroadcastReceiver disableReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            disableSelf();
        }
    };

    static void sendDisableBroadcast(Context ctx) {
        // disableReceiver listens for this action while the service is connected.
        Intent i = new Intent(DISABLE_SERVICE_ACTION);
        // Limiting the intent to the app's own package means receivers in other apps never get it.
        i.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(i);
    }

    /**
     * Events are ignored, and nothing here reads window content.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        registerReceiver(disableReceiver, new IntentFilter(DISABLE_SERVICE_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(disableReceiver);
        super.onDestroy();
    }
}
