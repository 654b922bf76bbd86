package com.synodex.sdk.a;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synodex.sdk.a.AdsUtils.AdPlatform;
import com.synodex.sdk.a.AdsUtils.AdType;
import com.synodex.sdk.a.AdsUtils.AdsUtilsListener;

import java.util.function.Function;

import standin.StandInAd;

/**
 * One kind of ad on one platform, as its adapter holds it: asks the network for the ad, keeps it
 * until it is shown, shows it and reports each step to the listener of AdsUtils. Native ads are
 * laid out here. A full-screen ad asks for the next one of its kind once it is closed.
 */
class AdSlot implements StandInAd.Listener {
    private final AdType type;
    private final AdPlatform platform;
    /**
     * Makes the network's ad, reading the unit id of AdsUtils at that moment.
     */
    private final Function<Activity, StandInAd> request;
    private Activity activity;
    private AdsUtilsListener listener;
    private StandInAd ad;
    private boolean loaded = false;
    private View view;
    private Dialog dialog;
    long showTimestamp = 0;

    AdSlot(AdType type, AdPlatform platform, Function<Activity, StandInAd> request) {
        this.type = type;
        this.platform = platform;
        this.request = request;
    }

    void init(Activity activity, AdsUtilsListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * May be called from any thread; the network is asked on the main thread. A banner on screen
     * stays there until the new one is shown.
     */
    void load() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (ad != null) {
                    ad.destroy();
                }
                loaded = false;
                ad = request.apply(activity);
                ad.loadAd(AdSlot.this);
            }
        });
    }

    boolean isLoaded() {
        return loaded;
    }

    void show() {
        loaded = false;
        AdsUtils adsUtils = AdsUtils.getInstance();
        if (type == AdType.BANNER) {
            adsUtils.setAdPlatformBanner(platform.getValue());
            remove();
            view = isNative() ? nativeView(null) : ad.getView();
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, adsUtils.getBannerPostion()));
            showTimestamp = System.currentTimeMillis();
            listener.onImpression(type, platform);
            return;
        }
        if (type == AdType.INTERSTITIAL) {
            adsUtils.setAdPlatformInterstitial(platform.getValue());
        } else {
            adsUtils.setAdPlatformReawrdVideo(platform.getValue());
        }
        if (!isNative()) {
            ad.show();
            return;
        }
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                onAdClosed(ad);
            }
        });
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(nativeView(close));
        dialog.show();
        onAdShown(ad);
    }

    /**
     * Takes the banner off the screen.
     */
    void remove() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    void destroy() {
        remove();
        if (dialog != null) {
            dialog.dismiss();
        }
        if (ad != null) {
            ad.destroy();
        }
        ad = null;
        view = null;
        dialog = null;
        loaded = false;
    }

    private boolean isNative() {
        return platform.name().contains("NATIVE");
    }

    /**
     * The native ad's headline and call to action, and the close control of a full-screen one.
     */
    private View nativeView(View close) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(close == null ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        TextView headline = new TextView(activity);
        headline.setText(ad.getHeadline());
        layout.addView(headline);
        Button action = new Button(activity);
        action.setText(ad.getCallToAction());
        layout.addView(action);
        if (close != null) {
            layout.addView(close);
        }
        return layout;
    }

    @Override
    public void onAdLoaded(StandInAd ad) {
        loaded = true;
        listener.onLoaded(type, platform);
        AdsUtils adsUtils = AdsUtils.getInstance();
        if (type == AdType.BANNER && adsUtils.getAdPlatformBanner() == platform.getValue()
                && adsUtils.bannerCanShow) {
            show();
        }
    }

    @Override
    public void onAdFailed(StandInAd ad, String error) {
        listener.onError(type, platform, error);
    }

    @Override
    public void onAdShown(StandInAd ad) {
        listener.onImpression(type, platform);
    }

    @Override
    public void onRewarded(StandInAd ad, int amount) {
        listener.onReward(type, platform, amount);
    }

    @Override
    public void onAdClosed(StandInAd ad) {
        dialog = null;
        listener.onClose(type, platform);
        load();
    }
}
