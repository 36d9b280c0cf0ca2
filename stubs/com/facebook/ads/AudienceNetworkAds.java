/*
 * Stand-in for Facebook Audience Network (com.facebook.ads): there is no ad network to set up.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * This does nothing in this stub; the real SDK starts its own setup here.
     */
    public static void initialize(Context context) {
    }
}
