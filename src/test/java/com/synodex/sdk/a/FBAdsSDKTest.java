/*
 * Tests FBAdsSDK through AdsUtils. Each Audience Network kind is taken through walk. An empty
 * placement id reaches the game as an error event. The on-screen banner's refresh rules are
 * checked by moving private timestamps back through reflection.
 */
package com.synodex.sdk.a;

import static org.junit.Assert.assertSame;

import android.view.View;

import com.synodex.sdk.a.AdsUtils.AdPlatform;
import com.synodex.sdk.a.AdsUtils.AdType;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

public class FBAdsSDKTest extends AdsTestBase {

    @Test
    public void everyAudienceNetworkKindLoadsShowsAndCloses() throws Exception {
        walk(AdType.BANNER, AdPlatform.FBADS_BANNER);
        walk(AdType.BANNER, AdPlatform.FBADS_NATIVEBANNER);
        walk(AdType.INTERSTITIAL, AdPlatform.FBADS_INTERSTITIAL);
        walk(AdType.INTERSTITIAL, AdPlatform.FBADS_NATIVEINTERSTITIAL);
        walk(AdType.REWARDVIDEO, AdPlatform.FBADS_REWARDVIDEO);
    }

    @Test
    public void emptyPlacementIdReachesTheGameAsError() {
        // With an empty id, StandInAd's loadError fails the load.
        AdsUtils.INTERSTITIAL_ID = "";
        startWith(AdType.INTERSTITIAL, AdPlatform.FBADS_INTERSTITIAL);
        waitFor("the error", 5000, () -> events.contains("error INTERSTITIAL FBADS_INTERSTITIAL"));
    }

    /**
     * The banner on screen is replaced after two minutes there, or by reloadAd once it loaded 15 s
     * ago; not sooner.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void bannerOnScreenIsRefreshedAndReloaded() throws Exception {
        AdsUtils ads = startWith(AdType.BANNER, AdPlatform.FBADS_BANNER);
        waitFor("the banner to load", 5000, ads::isLoadedBanner);
        ads.showBannerAd();
        View shown = banner();
        ads.initBanner();
        ads.reloadAd(AdType.BANNER);
        idle();
        // Calling initBanner and reloadAd right after the show leaves the same view, because
        // neither time limit has passed.
        assertSame(shown, banner());

        Field slot = FBAdsSDK.class.getDeclaredField("banner");
        slot.setAccessible(true);
        ((AdSlot) slot.get(FBAdsSDK.getInstance())).showTimestamp -= 121000;
        ads.initBanner();
        waitFor("the refreshed banner", 5000, () -> banner() != shown);
        View refreshed = banner();

        Field loaded = AdsUtils.class.getDeclaredField("adLoadedTime");
        loaded.setAccessible(true);
        ((Map<String, Long>) loaded.get(ads)).put("0_13", System.currentTimeMillis() - 15000);
        ads.reloadAd(AdType.BANNER);
        waitFor("the reloaded banner", 5000, () -> banner() != refreshed);
    }
}
