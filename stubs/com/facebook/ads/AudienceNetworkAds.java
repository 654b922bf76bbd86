/*
 * Stand-in for Audience Network's AudienceNetworkAds, not the real SDK: see stubs/standin/StandInAd.
 */
package com.facebook.ads;

import android.app.Activity;

import standin.StandInAd;

public class AudienceNetworkAds {
    public static void initialize(Activity activity) {
        StandInAd.start("Audience Network", activity.getPackageName());
    }
}
