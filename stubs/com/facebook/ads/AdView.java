/*
 * Stand-in for Audience Network's AdView, not the real SDK: see stubs/standin/StandInAd.
 */
package com.facebook.ads;

import android.app.Activity;

import standin.StandInAd;

public class AdView extends StandInAd {
    public AdView(Activity activity, String unitId) {
        super(activity, unitId, false);
    }
}
