/*
 * Takes each AdMob ad kind through loading, showing and closing via AdsUtils, and checks that a
 * failed load reaches the game's listener.
 */
package com.synodex.sdk.a;

import com.synodex.sdk.a.AdsUtils.AdPlatform;
import com.synodex.sdk.a.AdsUtils.AdType;

import org.junit.Test;

public class AdmobSDKTest extends AdsTestBase {

    @Test
    public void everyAdmobKindLoadsShowsAndCloses() throws Exception {
        walk(AdType.BANNER, AdPlatform.ADMOB_BANNER);
        walk(AdType.BANNER, AdPlatform.ADMOB_NATIVEBANNER);
        walk(AdType.INTERSTITIAL, AdPlatform.ADMOB_INTERSTITIAL);
        walk(AdType.INTERSTITIAL, AdPlatform.ADMOB_NATIVEINTERSTITIAL);
        walk(AdType.INTERSTITIAL, AdPlatform.ADMOB_VIDEOINTERSTITIAL);
        walk(AdType.REWARDVIDEO, AdPlatform.ADMOB_REWARDVIDEO);
    }

    @Test
    public void emptyUnitIdReachesTheGameAsError() {
        // With this id the test expects the game to hear an error; reset puts the field's default
        // back afterwards.
        AdsUtils.ADMOB_REWARDVIDEO_ID = "";
        startWith(AdType.REWARDVIDEO, AdPlatform.ADMOB_REWARDVIDEO);
        waitFor("the error", 5000, () -> events.contains("error REWARDVIDEO ADMOB_REWARDVIDEO"));
    }
}
