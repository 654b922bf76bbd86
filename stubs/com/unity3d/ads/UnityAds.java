/*
 * Stand-in for Unity Ads, not the real SDK: see stubs/standin/StandInAd. Here it is the game id
 * that may be empty, and then no placement loads.
 */
package com.unity3d.ads;

import android.app.Activity;

import standin.StandInAd;

public class UnityAds {
    private static volatile String gameId = "";

    public static void initialize(Activity activity, String gameId) {
        UnityAds.gameId = gameId == null ? "" : gameId;
        StandInAd.start("Unity Ads", gameId);
    }

    /**
     * A video of one placement; a rewarded one reports its reward before it closes.
     */
    public static class Placement extends StandInAd {
        public Placement(Activity activity, String placementId, boolean rewarded) {
            super(activity, placementId, rewarded);
        }

        @Override
        protected String loadError() {
            return gameId.isEmpty() ? "Not initialized: empty game id" : super.loadError();
        }
    }
}
