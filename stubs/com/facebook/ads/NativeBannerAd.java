/*
 * Stand-in for Audience Network's NativeBannerAd, not the real SDK: see stubs/standin/StandInAd.
 */
package com.facebook.ads;

import android.app.Activity;

import standin.StandInAd;

public class NativeBannerAd extends StandInAd {
    public NativeBannerAd(Activity activity, String unitId) {
        super(activity, unitId, false);
    }
}
