/*
 * Stand-in for AdMob's MobileAds, not the real SDK: see stubs/standin/StandInAd.
 */
package com.google.android.gms.ads;

import android.app.Activity;

import standin.StandInAd;

public class MobileAds {
    public static void initialize(Activity activity, String appId) {
        StandInAd.start("AdMob", appId);
    }
}
