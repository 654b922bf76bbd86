/*
 * Drives the AdsUtils singleton through pause before init, platform priority, status notices, the
 * re-init of stale ads, and its view and name helpers. Each test asserts on the listener events
 * that AdsTestBase records, in order. Sequences and adInitCtrl are set before init. Loads answer
 * on the main thread, so waitFor is used before any check. Full-screen ads are closed with
 * pressClose before the next show.
 */
package com.synodex.sdk.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synodex.sdk.a.AdsUtils.AdPlatform;
import com.synodex.sdk.a.AdsUtils.AdType;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdsUtilsTest extends AdsTestBase {

    /**
     * Keeps the recorded order and gives an empty list when no event matches, so one kind of
     * notice can be compared as an exact sequence.
     */
    private List<String> heard(String prefix) {
        List<String> found = new ArrayList<>();
        for (String event : events) {
            if (event.startsWith(prefix)) {
                found.add(event);
            }
        }
        return found;
    }

    /** Paused before init, nothing is asked for, and each show call reports NOAD and logs it. */
    @Test
    public void pausedNothingLoadsAndEveryShowReportsNoAd() throws Exception {
        AdsUtils ads = AdsUtils.getInstance();
        ads.onPause(activity);
        ads.setAdPlace(7);
        ads.init(activity, game);
        // The sleep and idle let any queued load callback run, so the shows below meet nothing
        // loaded.
        Thread.sleep(200);
        idle();
        ads.showBannerAd();
        ads.showInterstitialAd();
        ads.showRewardeVideodAd();

        // A rewarded show with nothing loaded still reports a reward, with amount 0, before its
        // close.
        assertEquals(Arrays.asList("close BANNER NOAD", "close INTERSTITIAL NOAD",
                "reward REWARDVIDEO NOAD 0", "close REWARDVIDEO NOAD"), events);
        List<Integer> noAdCodes = new ArrayList<>();
        // jobQueue holds log messages that have not been sent yet. Each noAd entry must carry the
        // adPlace 7 set before init, and there is one entry for each show call, in call order.
        for (String message : AdsUtils.jobQueue) {
            JSONObject adLog = new JSONObject(message).getJSONObject("adlog");
            if (adLog.getInt("noAd") == 1) {
                assertEquals(7, adLog.getInt("adPlace"));
                noAdCodes.add(adLog.getInt("adPlatform"));
            }
        }
        assertEquals(Arrays.asList(1000, 1001, 1002), noAdCodes);
    }

    /**
     * Polling walks on past a platform that fails; show picks the first loaded platform of the
     * sequence; setAdSequence and adInitCtrl change that.
     */
    @Test
    public void priorityDecidesWhatLoadsAndShows() {
        // An empty id makes the Audience Network interstitial fail its load, so polling has to
        // move on to AdMob.
        AdsUtils.INTERSTITIAL_ID = "";
        AdsUtils ads = AdsUtils.getInstance();
        ads.setInterstitialsCheckTime(200);
        // The arrays are the banner, interstitial and reward-video orders, and here Audience
        // Network comes first for interstitials.
        ads.setAdSequence(null, new int[]{AdPlatform.FBADS_INTERSTITIAL.getValue(),
                AdPlatform.ADMOB_INTERSTITIAL.getValue()}, null);
        // Banner and reward video are switched off so that only interstitial events reach the
        // exact-list assertion below.
        ads.adInitCtrl(AdType.BANNER, false);
        ads.adInitCtrl(AdType.REWARDVIDEO, false);
        ads.init(activity, game);
        waitFor("AdMob after Audience Network failed", 5000, ads::isLoadedInterstitial);
        assertEquals(Arrays.asList("error INTERSTITIAL FBADS_INTERSTITIAL", "status INTERSTITIAL 1"), events);

        AdsUtils.INTERSTITIAL_ID = "fb-placement";
        // This reloads the Audience Network interstitial directly with a valid id. With both
        // networks loaded, show takes the first one in the sequence.
        FBAdsSDK.getInstance().initFBInterstitial(0);
        waitFor("Audience Network", 5000, FBAdsSDK.getInstance()::isLoadedFBInterstitial);
        ads.showInterstitialAd();
        assertTrue(events.contains("impression INTERSTITIAL FBADS_INTERSTITIAL"));
        pressClose();

        // The order is swapped, so AdMob is shown even though Audience Network is loaded too.
        ads.setAdSequence(null, new int[]{AdPlatform.ADMOB_INTERSTITIAL.getValue(),
                AdPlatform.FBADS_INTERSTITIAL.getValue()}, null);
        waitFor("Audience Network again", 5000, FBAdsSDK.getInstance()::isLoadedFBInterstitial);
        ads.showInterstitialAd();
        assertTrue(events.contains("impression INTERSTITIAL ADMOB_INTERSTITIAL"));
        pressClose();

        // Waiting for AdMob to reload first means that the false below comes from adInitCtrl, not
        // from a missing ad.
        waitFor("AdMob again", 5000, AdmobSDK.getInstance()::isLoadedAdmobInterstitial);
        ads.adInitCtrl(AdType.INTERSTITIAL, false);
        assertFalse(ads.isLoadedInterstitial());
        ads.showInterstitialAd();
        assertEquals("close INTERSTITIAL NOAD", events.get(events.size() - 1));
    }

    /**
     * A banner is announced once and counts as loaded after it is shown; an interstitial is
     * announced on each load and when its last one is shown.
     */
    @Test
    public void statusNoticesFollowWhatIsLoaded() {
        AdsUtils ads = AdsUtils.getInstance();
        ads.setAdSequence(new int[]{AdPlatform.ADMOB_BANNER.getValue()},
                new int[]{AdPlatform.ADMOB_INTERSTITIAL.getValue()}, null);
        ads.adInitCtrl(AdType.REWARDVIDEO, false);
        ads.init(activity, game);
        waitFor("both to load", 5000, () -> ads.isLoadedBanner() && ads.isLoadedInterstitial());
        assertFalse(ads.isLoadedReawrdVideo());

        ads.showBannerAd();
        View shown = banner();
        // This reloads while the banner is on screen. The new view replaces the shown one,
        // isLoadedBanner stays true, and no second banner status is sent.
        AdmobSDK.getInstance().initAdmobBanner(0);
        waitFor("the banner to load again and replace the one shown", 5000, () -> banner() != shown);
        assertTrue(ads.isLoadedBanner());
        ads.showInterstitialAd();
        // Showing the only loaded interstitial leaves none loaded, and this produces "status
        // INTERSTITIAL 0".
        assertFalse(ads.isLoadedInterstitial());
        pressClose();
        waitFor("the interstitial to load again", 5000, ads::isLoadedInterstitial);

        assertEquals(Arrays.asList("status BANNER 1"), heard("status BANNER"));
        assertEquals(Arrays.asList("status INTERSTITIAL 1", "status INTERSTITIAL 0", "status INTERSTITIAL 1"),
                heard("status INTERSTITIAL"));
    }

    /** An ad older than loadedTimeout is disabled; onResume then re-inits the networks. */
    @Test
    public void resumeReinitsWhenStaleAdsLeftNoPlatform() throws Exception {
        AdsUtils ads = startWith(AdType.INTERSTITIAL, AdPlatform.ADMOB_INTERSTITIAL);
        waitFor("the interstitial", 5000, ads::isLoadedInterstitial);
        // A timeout of 0 makes every loaded ad stale, and the 5 ms sleep makes sure its age is
        // past 0.
        ads.loadedTimeout = 0;
        Thread.sleep(5);
        ads.onPause(activity);
        ads.onResume(activity);
        // It is put back to an hour before the wait, so the ad loaded by the re-init is not judged
        // stale in turn.
        ads.loadedTimeout = 60 * 60 * 1000L;
        assertTrue(events.contains("status INTERSTITIAL 0"));
        waitFor("the interstitial after re-init", 5000, ads::isLoadedInterstitial);
    }

    @Test
    public void childViewsAndPlatformNames() {
        AdsUtils ads = AdsUtils.getInstance();
        LinearLayout root = new LinearLayout(activity);
        FrameLayout frame = new FrameLayout(activity);
        TextView text = new TextView(activity);
        Button button = new Button(activity);
        frame.addView(text);
        root.addView(frame);
        root.addView(button);
        // The root is left out and the order is depth-first: frame, then its child text, then
        // button. A view with no children gives an empty list.
        assertEquals(Arrays.<View>asList(frame, text, button), ads.getAllChildViews(root));
        assertTrue(ads.getAllChildViews(text).isEmpty());

        assertEquals("NOAD", ads.getAdPlatformName(-1));
        assertEquals("FBADS_INTERSTITIAL", ads.getAdPlatformName(7));
        assertEquals("ADMOB_VIDEOINTERSTITIAL", ads.getAdPlatformName(15));
        // Both -1 and any code past the last platform are covered: -1 gives "NOAD" and 16 gives an
        // empty string.
        assertEquals("", ads.getAdPlatformName(16));
    }
}
