/*
 * Stand-in for AdMob's InterstitialAd, not the real SDK: see stubs/standin/StandInAd.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;

import standin.StandInAd;

public class InterstitialAd extends StandInAd {
    public InterstitialAd(Activity activity, String unitId) {
        super(activity, unitId, false);
    }
}
