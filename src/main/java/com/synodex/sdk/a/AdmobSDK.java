/*
 * Keeps one AdSlot for each of the six AdMob ad kinds in a single shared instance and passes the
 * calls of AdsUtils through to them. init must come before any other call: it gives every slot the
 * activity and listener that its loading, showing and callbacks use, then starts the AdMob library
 * with the app id. After that, an init or load method asks a slot for an ad, an isLoaded method
 * says whether one is ready, a show method puts it on screen, and onDestory tears all six down.
 */
package com.synodex.sdk.a;

import android.app.Activity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.synodex.sdk.a.AdsUtils.AdPlatform;
import com.synodex.sdk.a.AdsUtils.AdType;
import com.synodex.sdk.a.AdsUtils.AdsUtilsListener;

/**
 * The SDK's adapter to AdMob: the six kinds of AdMob ad that AdsUtils asks for, each requested
 * with the id field of AdsUtils for that kind as it is when the ad is asked for.
 */
public class AdmobSDK {
    private static AdmobSDK instance;

    /**
     * The unit id is read inside the lambda each time the slot loads, so a change to the AdsUtils
     * field applies to the next request.
     */
    private final AdSlot banner = new AdSlot(AdType.BANNER, AdPlatform.ADMOB_BANNER,
            activity -> new AdView(activity, AdsUtils.ADMOB_BANNER_ID));
    private final AdSlot nativeBanner = new AdSlot(AdType.BANNER, AdPlatform.ADMOB_NATIVEBANNER,
            activity -> new NativeAd(activity, AdsUtils.ADMOB_NATIVE_BANNER_ID));
    private final AdSlot interstitial = new AdSlot(AdType.INTERSTITIAL, AdPlatform.ADMOB_INTERSTITIAL,
            activity -> new InterstitialAd(activity, AdsUtils.ADMOB_INTERSTITIAL_ID));
    private final AdSlot nativeInterstitial = new AdSlot(AdType.INTERSTITIAL,
            AdPlatform.ADMOB_NATIVEINTERSTITIAL,
            activity -> new NativeAd(activity, AdsUtils.ADMOB_NATIVE_INTERSTITIAL_ID));
    private final AdSlot videoInterstitial = new AdSlot(AdType.INTERSTITIAL,
            AdPlatform.ADMOB_VIDEOINTERSTITIAL,
            activity -> new InterstitialAd(activity, AdsUtils.ADMOB_VIDEO_INTERSTITIAL_ID));
    private final AdSlot rewardVideo = new AdSlot(AdType.REWARDVIDEO, AdPlatform.ADMOB_REWARDVIDEO,
            activity -> new RewardedAd(activity, AdsUtils.ADMOB_REWARDVIDEO_ID));
    /**
     * init and onDestory reach the slots only through this array, so a slot left out of it would
     * get no activity and would never be destroyed.
     */
    private final AdSlot[] slots = {banner, nativeBanner, interstitial, nativeInterstitial,
            videoInterstitial, rewardVideo};

    /**
     * Synchronized so that threads asking at the same moment still share one instance.
     */
    public static synchronized AdmobSDK getInstance() {
        if (instance == null) {
            instance = new AdmobSDK();
        }
        return instance;
    }

    /**
     * Calling it again hands every slot the new activity and listener in place of the old ones.
     */
    public void init(Activity activity, AdsUtilsListener listener) {
        for (AdSlot slot : slots) {
            slot.init(activity, listener);
        }
        MobileAds.initialize(activity, AdsUtils.ADMOB_APP_ID);
    }

    /**
     * Destroys every ad and takes its views off the screen.
     */
    public void onDestory() {
        for (AdSlot slot : slots) {
            slot.destroy();
        }
    }

    public void initAdmobBanner(int index) {
        banner.load();
    }

    public void initAdmobNativeBanner(int index) {
        nativeBanner.load();
    }

    /**
     * Asks for a new native banner, just as initAdmobNativeBanner does.
     */
    public void loadAdmobNativeBanner(int index) {
        nativeBanner.load();
    }

    public void initAdmobInterstitial(int index) {
        interstitial.load();
    }

    public void initAdmobNativeInterstitial(int index) {
        nativeInterstitial.load();
    }

    public void initAdmobVideoInterstitial(int index) {
        videoInterstitial.load();
    }

    public void initAdmobRewardVideo(int index) {
        rewardVideo.load();
    }

    /**
     * Wall-clock milliseconds when the native banner last went on screen; 0 until it first does,
     * and destroy leaves the value as it is.
     */
    public long getNativeBannerShowTimestmp() {
        return nativeBanner.showTimestamp;
    }

    /**
     * True from the network's onAdLoaded until the slot is shown, loaded again or destroyed.
     */
    public boolean isLoadedAdmobBanner() {
        return banner.isLoaded();
    }

    public boolean isLoadedAdmobNativeBanner() {
        return nativeBanner.isLoaded();
    }

    public boolean isLoadedAdmobInterstitial() {
        return interstitial.isLoaded();
    }

    public boolean isLoadedAdmobNativeInterstitial() {
        return nativeInterstitial.isLoaded();
    }

    public boolean isLoadedAdmobVideoInterstitial() {
        return videoInterstitial.isLoaded();
    }

    public boolean isLoadedAdmobRewardVideo() {
        return rewardVideo.isLoaded();
    }

    /**
     * Needs an ad from an earlier load: records the platform in AdsUtils, swaps out any banner
     * view this slot added before, and reports the impression at once.
     */
    public void showAdmobBanner(int index) {
        banner.show();
    }

    public void showAdmobNativeBanner(int index) {
        nativeBanner.show();
    }

    public void showAdmobInterstitial(int index) {
        interstitial.show();
    }

    /**
     * Shows the native ad in a full-screen dialog with a Close button; pressing it reports the
     * close and asks for the next ad.
     */
    public void showAdmobNativeInterstitial(int index) {
        nativeInterstitial.show();
    }

    public void showAdmobVideoInterstitial(int index) {
        videoInterstitial.show();
    }

    public void showAdmobRewardVideo(int index) {
        rewardVideo.show();
    }

    public void removeAdmobBanner() {
        banner.remove();
    }

    public void removeAdmobNativeBanner() {
        nativeBanner.remove();
    }
}
