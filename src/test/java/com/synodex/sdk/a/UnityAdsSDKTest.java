/*
 * Checks that both Unity video kinds load, show and close through AdsUtils. An empty unityGameID
 * makes every placement fail its load, and this reaches the game as an error event.
 */
package com.synodex.sdk.a;

import com.synodex.sdk.a.AdsUtils.AdPlatform;
import com.synodex.sdk.a.AdsUtils.AdType;

import org.junit.Test;

public class UnityAdsSDKTest extends AdsTestBase {

    @Test
    public void bothUnityVideosLoadShowAndClose() throws Exception {
        walk(AdType.INTERSTITIAL, AdPlatform.UNITYADS_VIDEO);
        walk(AdType.REWARDVIDEO, AdPlatform.UNITYADS_REWARDVIDEO);
    }

    @Test
    public void emptyGameIdReachesTheGameAsError() {
        AdsUtils.unityGameID = "";
        startWith(AdType.REWARDVIDEO, AdPlatform.UNITYADS_REWARDVIDEO);
        waitFor("the error", 5000, () -> events.contains("error REWARDVIDEO UNITYADS_REWARDVIDEO"));
    }
}
