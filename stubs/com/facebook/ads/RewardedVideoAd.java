/*
 * Stand-in for Audience Network's RewardedVideoAd, not the real SDK: see stubs/standin/StandInAd.
 */
package com.facebook.ads;

import android.app.Activity;

import standin.StandInAd;

public class RewardedVideoAd extends StandInAd {
    public RewardedVideoAd(Activity activity, String unitId) {
        super(activity, unitId, true);
    }
}
