/*
 * A static wrapper over the App Center SDK: initAnalytics starts its Analytics and Crashes
 * modules, and trackEvent sends named events, which the SDK only delivers after that start call
 * has run.
 */
package io.github.melmerex.bapl;

import android.app.Application;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

public class AppCenterHelper {
    public static void initAnalytics(Application application) {
        // put your app secret here
        AppCenter.start(application, "YOUR_APP_SECRET",
                Analytics.class, Crashes.class);
    }

    public static void trackEvent(String event) {
        Analytics.trackEvent(event);
    }
}
