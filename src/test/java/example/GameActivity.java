/*
 * A game activity that wires AdsUtils into its lifecycle. onCreate calls init with the listener,
 * and onPause and onResume are passed on. levelDone shows a banner and then an interstitial, and
 * the listener does the rest in order. Closing the interstitial shows the reward video. Closing
 * the reward video closes the banner and sets bannerClosed, which GameExample polls to know that
 * the run has ended.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.synodex.sdk.a.AdsUtils;
import com.synodex.sdk.a.AdsUtils.AdPlatform;
import com.synodex.sdk.a.AdsUtils.AdType;

/**
 * The game's part: it hands its activity and a listener to AdsUtils, and shows ads when a level is
 * done: a banner and an interstitial, then a reward video, after which the banner goes.
 */
public class GameActivity extends Activity {
    /**
     * This is the same singleton that GameExample gets from getInstance to check what has loaded.
     */
    private final AdsUtils ads = AdsUtils.getInstance();
    /**
     * GameExample reads this as its stop condition.
     */
    boolean bannerClosed = false;

    private final AdsUtils.AdsUtilsListener listener = new AdsUtils.AdsUtilsListener() {
        public void onReward(AdType adType, AdPlatform adPlatform, int amount) {
            System.out.println("game: onReward " + adType + " " + adPlatform + " " + amount);
        }

        public void onImpression(AdType adType, AdPlatform adPlatform) {
            System.out.println("game: onImpression " + adType + " " + adPlatform);
        }

        public void onLoaded(AdType adType, AdPlatform adPlatform) {
            System.out.println("game: onLoaded " + adType + " " + adPlatform);
        }

        public void onError(AdType adType, AdPlatform adPlatform, String msg) {
            System.out.println("game: onError " + adType + " " + adPlatform + " " + msg);
        }

        public void onClose(AdType adType, AdPlatform adPlatform) {
            System.out.println("game: onClose " + adType + " " + adPlatform);
            if (adType == AdType.INTERSTITIAL) {
                // This runs only once the player has closed the interstitial, so the reward video
                // never opens on top of it.
                ads.showRewardeVideodAd();
            } else if (adType == AdType.REWARDVIDEO) {
                ads.closeBannerAd();
                bannerClosed = true;
                System.out.println("game: banner closed");
            }
        }

        public void onAdStatus(AdType adType, int status) {
            System.out.println("game: onAdStatus " + adType + " " + status);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init reads the meta-data and starts loading, so it must come before levelDone's show
        // calls.
        ads.init(this, listener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ads.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passing resume on lets AdsUtils drop stale ads and re-init the networks, as AdsUtilsTest
        // checks.
        ads.onResume(this);
    }

    void levelDone() {
        ads.showBannerAd();
        ads.showInterstitialAd();
    }
}
