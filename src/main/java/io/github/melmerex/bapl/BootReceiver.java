/*
 * Launches the app after device boot if the user has opted in. On BOOT_COMPLETED it builds a
 * launch intent for this package: the leanback intent on devices reporting a vendor TV hardware
 * feature (API 21 and up), and the regular launcher intent elsewhere. It then drops the intent
 * unless the "startupvalue" flag in the "OpenSUP" preferences file is true.
 */
package io.github.melmerex.bapl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public class BootReceiver extends BroadcastReceiver {

    SharedPreferences prefs;
    String prefsName = "OpenSUP";
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {

            Intent startMyAppIntent = null;
            //Check if it is a Fire TV device
            boolean isGoogleTV =  context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv");
            if (isGoogleTV) {
                // Below API 21 on such a device, the intent stays null and nothing is launched.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    startMyAppIntent = context.getPackageManager().getLeanbackLaunchIntentForPackage("io.github.melmerex.bapl");
                }
            }
            else{
                startMyAppIntent = context.getPackageManager().getLaunchIntentForPackage("io.github.melmerex.bapl");
            }
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // The flag defaults to false, so the app does not start at boot until the preference
            // has been written as true.
            if(!prefs.getBoolean("startupvalue",false)){
                startMyAppIntent=null;
            }
            // Both PackageManager lookups return null when the package has no matching launcher
            // activity, and this check covers that case too.
            if (startMyAppIntent != null) {
                context.startActivity(startMyAppIntent);
            }
        }
    }
}
