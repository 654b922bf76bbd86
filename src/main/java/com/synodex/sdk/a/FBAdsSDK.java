/*
 * Keeps one AdSlot for each of the five Audience Network ad kinds in a single shared instance and
 * passes the calls of AdsUtils through to them. init must run before any other call, since it
 * gives each slot the activity and listener it loads and reports with, then starts the network's
 * library. The init and load methods ask for ads, the isLoaded methods poll them, the show and
 * remove methods put them on and off the screen, and onDestory tears all five down.
 */
package com.synodex.sdk.a;

import android.app.Activity;

import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.RewardedVideoAd;
import com.synodex.sdk.a.AdsUtils.AdPlatform;
import com.synodex.sdk.a.AdsUtils.AdType;
import com.synodex.sdk.a.AdsUtils.AdsUtilsListener;

/**
 * The SDK's adapter to Audience Network: the five kinds of its ad that AdsUtils asks for, each
 * requested with the placement id field of AdsUtils for that kind as it is when the ad is asked for.
 */
public class FBAdsSDK {
    private static FBAdsSDK instance;

    /**
     * The placement id is read when the lambda runs at each load, so setting AdsUtils.BANNER_ID
     * later still applies to the next request.
     */
    private final AdSlot banner = new AdSlot(AdType.BANNER, AdPlatform.FBADS_BANNER,
            activity -> new AdView(activity, AdsUtils.BANNER_ID));
    private final AdSlot nativeBanner = new AdSlot(AdType.BANNER, AdPlatform.FBADS_NATIVEBANNER,
            activity -> new NativeBannerAd(activity, AdsUtils.NATIVE_BANNER_ID));
    private final AdSlot interstitial = new AdSlot(AdType.INTERSTITIAL, AdPlatform.FBADS_INTERSTITIAL,
            activity -> new InterstitialAd(activity, AdsUtils.INTERSTITIAL_ID));
    private final AdSlot nativeInterstitial = new AdSlot(AdType.INTERSTITIAL,
            AdPlatform.FBADS_NATIVEINTERSTITIAL,
            activity -> new NativeAd(activity, AdsUtils.NATIVE_INTERSTITIAL_ID));
    private final AdSlot rewardVideo = new AdSlot(AdType.REWARDVIDEO, AdPlatform.FBADS_REWARDVIDEO,
            activity -> new RewardedVideoAd(activity, AdsUtils.REWARDVIDEO_ID));
    /**
     * The only list that init and onDestory walk; a slot missing here is neither given an activity
     * nor destroyed.
     */
    private final AdSlot[] slots = {banner, nativeBanner, interstitial, nativeInterstitial, rewardVideo};

    public static synchronized FBAdsSDK getInstance() {
        if (instance == null) {
            instance = new FBAdsSDK();
        }
        return instance;
    }

    public void init(Activity activity, AdsUtilsListener listener) {
        for (AdSlot slot : slots) {
            slot.init(activity, listener);
        }
        // The library is started with the activity alone; unlike the AdMob adapter, no app id is
        // passed.
        AudienceNetworkAds.initialize(activity);
    }

    /**
     * Destroys every ad and takes its views off the screen.
     */
    public void onDestory() {
        for (AdSlot slot : slots) {
            slot.destroy();
        }
    }

    public void initFBBanner(int index) {
        banner.load();
    }

    /**
     * Same request as initFBBanner: the old ad is destroyed and a new one is asked for on the main
     * thread.
     */
    public void loadFBBanner(int index) {
        banner.load();
    }

    public void initNativeBannerAd(int index) {
        nativeBanner.load();
    }

    public void initFBInterstitial(int index) {
        interstitial.load();
    }

    public void initFBNativeInterstitial(int index) {
        nativeInterstitial.load();
    }

    public void initFBRewardVideo(int index) {
        rewardVideo.load();
    }

    /**
     * Milliseconds since the epoch when the banner was last added to the screen, or 0 if it never
     * was.
     */
    public long getBannerShowTimestmp() {
        return banner.showTimestamp;
    }

    public long getNativeBannerShowTimestmp() {
        return nativeBanner.showTimestamp;
    }

    /**
     * Reads false again once the banner is shown, until the next load succeeds.
     */
    public boolean isLoadedFBBanner() {
        return banner.isLoaded();
    }

    public boolean isLoadedFBNativeBanner() {
        return nativeBanner.isLoaded();
    }

    public boolean isLoadedFBInterstitial() {
        return interstitial.isLoaded();
    }

    public boolean isLoadedFBNativeInterstitial() {
        return nativeInterstitial.isLoaded();
    }

    public boolean isLoadedFBRewardVideo() {
        return rewardVideo.isLoaded();
    }

    /**
     * Puts the banner at the position AdsUtils holds for banners, replacing this slot's earlier
     * view, and reports the impression itself.
     */
    public void showFBBanner(int index) {
        banner.show();
    }

    public void showFBNativeBanner(int index) {
        nativeBanner.show();
    }

    public void showFBInterstitial(int index) {
        interstitial.show();
    }

    public void showFBNativeInterstitial(int index) {
        nativeInterstitial.show();
    }

    /**
     * The network shows the video; its reward and its close come back through the slot, and the
     * close asks for the next one.
     */
    public void showFBRewardVideo(int index) {
        rewardVideo.show();
    }

    /**
     * Detaches the banner view only; the ad object stays until the next load or onDestory.
     */
    public void removeFBBanner() {
        banner.remove();
    }

    public void removeFBNativeBanner() {
        nativeBanner.remove();
    }
}
