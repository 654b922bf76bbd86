/*
 * Stand-in for AdMob's NativeAd, not the real SDK: see stubs/standin/StandInAd.
 */
package com.google.android.gms.ads.nativead;

import android.app.Activity;

import standin.StandInAd;

public class NativeAd extends StandInAd {
    public NativeAd(Activity activity, String unitId) {
        super(activity, unitId, false);
    }
}
