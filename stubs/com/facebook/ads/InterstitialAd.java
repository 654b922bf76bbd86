/*
 * Stand-in for Audience Network's InterstitialAd, not the real SDK: see stubs/standin/StandInAd.
 */
package com.facebook.ads;

import android.app.Activity;

import standin.StandInAd;

public class InterstitialAd extends StandInAd {
    public InterstitialAd(Activity activity, String unitId) {
        super(activity, unitId, false);
    }
}
