/*
 * Stand-in for AdMob's RewardedAd, not the real SDK: see stubs/standin/StandInAd.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;

import standin.StandInAd;

public class RewardedAd extends StandInAd {
    public RewardedAd(Activity activity, String unitId) {
        super(activity, unitId, true);
    }
}
