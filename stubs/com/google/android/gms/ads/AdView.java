/*
 * Stand-in for AdMob's AdView, not the real SDK: see stubs/standin/StandInAd.
 */
package com.google.android.gms.ads;

import android.app.Activity;

import standin.StandInAd;

public class AdView extends StandInAd {
    public AdView(Activity activity, String unitId) {
        super(activity, unitId, false);
    }
}
