package com.synodex.sdk.a;

import android.app.Activity;

import com.synodex.sdk.a.AdsUtils.AdPlatform;
import com.synodex.sdk.a.AdsUtils.AdType;
import com.synodex.sdk.a.AdsUtils.AdsUtilsListener;
import com.unity3d.ads.UnityAds;

/**
 * The SDK's adapter to Unity Ads: a video placement shown as an interstitial, and a rewarded one.
 */
public class UnityAdsSDK {
    private static UnityAdsSDK instance;

    private final AdSlot video = new AdSlot(AdType.INTERSTITIAL, AdPlatform.UNITYADS_VIDEO,
            activity -> new UnityAds.Placement(activity, "video", false));
    private final AdSlot rewardVideo = new AdSlot(AdType.REWARDVIDEO, AdPlatform.UNITYADS_REWARDVIDEO,
            activity -> new UnityAds.Placement(activity, "rewardedVideo", true));

    public static synchronized UnityAdsSDK getInstance() {
        if (instance == null) {
            instance = new UnityAdsSDK();
        }
        return instance;
    }

    public void init(Activity activity, AdsUtilsListener listener) {
        video.init(activity, listener);
        rewardVideo.init(activity, listener);
        UnityAds.initialize(activity, AdsUtils.unityGameID);
    }

    /**
     * Destroys both videos, and closes one that is showing.
     */
    public void onDestory() {
        video.destroy();
        rewardVideo.destroy();
    }

    /**
     * Asks for the video placement when rewarded is 0, for the rewarded one when it is 1.
     */
    public void initUnityAdsRewardVideo(int rewarded, int index) {
        (rewarded == 0 ? video : rewardVideo).load();
    }

    public boolean isLoadedUnityAdsVideo() {
        return video.isLoaded();
    }

    public boolean isLoadedUnityAdsRewardVideo() {
        return rewardVideo.isLoaded();
    }

    public void showUnityAdsVideo(int index) {
        video.show();
    }

    public void showUnityAdsRewardVideo(int index) {
        rewardVideo.show();
    }
}
