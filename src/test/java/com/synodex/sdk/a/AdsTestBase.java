/*
 * Gives each ad test a Robolectric activity, a listener that records every callback as a line of
 * text, and helpers that drive AdsUtils as a game would. setUp builds the activity and sets the
 * debug meta-data; reset, run after each test and again at the start of walk, shuts down the
 * shared AdsUtils, restores its defaults and ids, destroys every adapter's ads and clears the log
 * and events. startWith sets up one platform for one ad kind, waitFor and idle run the main looper
 * so work posted from other threads happens, and walk takes one platform's ad through load, show
 * and close.
 */
package com.synodex.sdk.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.synodex.sdk.a.AdsUtils.AdPlatform;
import com.synodex.sdk.a.AdsUtils.AdType;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * A game's activity and listener around AdsUtils, with the singletons reset between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdsTestBase {
    /**
     * Holds the value each public String field of AdsUtils had when this class loaded, so reset
     * can undo ids that a test changed.
     */
    private static final Map<Field, Object> DEFAULT_IDS = new HashMap<>();

    static {
        for (Field field : AdsUtils.class.getFields()) {
            try {
                if (field.getType() == String.class) {
                    DEFAULT_IDS.put(field, field.get(null));
                }
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected Activity activity;
    /** What the game heard, one line a callback: "impression INTERSTITIAL ADMOB_INTERSTITIAL". */
    protected final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Each callback appends one line; onError drops the message, so tests match errors by kind and
     * platform only.
     */
    protected final AdsUtils.AdsUtilsListener game = new AdsUtils.AdsUtilsListener() {
        public void onReward(AdType adType, AdPlatform adPlatform, int amount) {
            events.add("reward " + adType + " " + adPlatform + " " + amount);
        }

        public void onImpression(AdType adType, AdPlatform adPlatform) {
            events.add("impression " + adType + " " + adPlatform);
        }

        public void onLoaded(AdType adType, AdPlatform adPlatform) {
            events.add("loaded " + adType + " " + adPlatform);
        }

        public void onError(AdType adType, AdPlatform adPlatform, String msg) {
            events.add("error " + adType + " " + adPlatform);
        }

        public void onClose(AdType adType, AdPlatform adPlatform) {
            events.add("close " + adType + " " + adPlatform);
        }

        public void onAdStatus(AdType adType, int status) {
            events.add("status " + adType + " " + status);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs after the activity is built, because metaData edits the package info of that
        // activity.
        metaData("fy_ad_debug", 1);
    }

    @After
    public void reset() throws IllegalAccessException {
        // Shuts down the old instance's service before the instance is dropped, so its tasks do
        // not carry over into the next test.
        if (AdsUtils.adsUtils != null) {
            AdsUtils.adsUtils.service.shutdownNow();
        }
        AdsUtils.adsUtils = null;
        // A fresh instance is made and then set back explicitly: every kind enabled and every
        // chosen platform -1.
        AdsUtils ads = AdsUtils.getInstance();
        for (AdType type : AdType.values()) {
            ads.adInitCtrl(type, true);
        }
        ads.setAdPlatformBanner(-1);
        ads.setAdPlatformInterstitial(-1);
        ads.setAdPlatformReawrdVideo(-1);
        AdsUtils.TEST_MODE = true;
        AdsUtils.jobQueue.clear();
        // Puts back every String field recorded at class load, undoing ids such as a unit id a
        // test emptied.
        for (Map.Entry<Field, Object> id : DEFAULT_IDS.entrySet()) {
            id.getKey().set(null, id.getValue());
        }
        // The adapters are singletons that outlive the AdsUtils instance, so their ads and views
        // are destroyed here.
        AdmobSDK.getInstance().onDestory();
        FBAdsSDK.getInstance().onDestory();
        UnityAdsSDK.getInstance().onDestory();
        // Debug goes off first and takeLines then empties what was kept, so no lines pass into the
        // next test.
        Logger.setDebug(false);
        Logger.takeLines();
        events.clear();
    }

    /** Application meta-data, as a game's manifest gives it ("1" arrives as a number). */
    protected void metaData(String key, Object value) {
        ApplicationInfo info = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        // A Bundle is made on first use, since an application without meta-data has none.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        // Integers go in with putInt and any other value is cast to String, so only these two
        // types are accepted.
        if (value instanceof Integer) {
            info.metaData.putInt(key, (Integer) value);
        } else {
            info.metaData.putString(key, (String) value);
        }
    }

    /** Runs the main looper, as Android would, until the condition holds. */
    protected void waitFor(String what, long millis, BooleanSupplier condition) {
        // The deadline is wall-clock time, and the condition is checked before each idle, so one
        // that already holds returns without running the looper.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle();
        }
    }

    /** Runs what other threads posted to the main looper by now. */
    protected void idle() {
        try {
            // The short sleep gives background threads time to post with runOnUiThread before the
            // looper runs what they posted.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Only the kind given polls, with a sequence of that platform alone. */
    protected AdsUtils startWith(AdType type, AdPlatform platform) {
        AdsUtils ads = AdsUtils.getInstance();
        // The same one-entry sequence is given as all three sequences, so whatever polls can only
        // choose this platform.
        int[] sequence = {platform.getValue()};
        ads.setAdSequence(sequence, sequence, sequence);
        for (AdType other : AdType.values()) {
            ads.adInitCtrl(other, other == type);
        }
        // init comes last, after the sequences and the controls are in place.
        ads.init(activity, game);
        return ads;
    }

    protected boolean isLoaded(AdsUtils ads, AdType type) {
        return type == AdType.BANNER ? ads.isLoadedBanner()
                : type == AdType.INTERSTITIAL ? ads.isLoadedInterstitial() : ads.isLoadedReawrdVideo();
    }

    protected void show(AdsUtils ads, AdType type) {
        if (type == AdType.BANNER) {
            ads.showBannerAd();
        } else if (type == AdType.INTERSTITIAL) {
            ads.showInterstitialAd();
        } else {
            ads.showRewardeVideodAd();
        }
    }

    /** The banner on top of the activity's content, or null. */
    protected View banner() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The last child is the one added most recently, which is where AdSlot puts a banner; null
        // while the content is empty.
        return content.getChildCount() == 0 ? null : content.getChildAt(content.getChildCount() - 1);
    }

    /** Presses Close on the full-screen ad, as a player would. */
    protected void pressClose() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Walks every view under the dialog's decor view and clicks the first Button whose text is
        // Close.
        for (View view : AdsUtils.getInstance().getAllChildViews(dialog.getWindow().getDecorView())) {
            if (view instanceof Button && "Close".contentEquals(((Button) view).getText())) {
                view.performClick();
                return;
            }
        }
        fail("no Close button");
    }

    /**
     * Loads, shows and closes one platform's ad through AdsUtils: a banner at the gravity set, a
     * full-screen ad until Close is pressed, after which its adapter loads the next one.
     */
    protected void walk(AdType type, AdPlatform platform) throws IllegalAccessException {
        // reset runs first so that each walk starts from defaults even when one test walks several
        // platforms.
        reset();
        AdsUtils ads = startWith(type, platform);
        // Set before the banner is shown, so the gravity check below sees this value.
        ads.setBannerPostion(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        waitFor(platform + " to load", 5000, () -> isLoaded(ads, type));
        // By the time the ad has loaded, the listener must have heard onAdStatus with status 1 for
        // this kind.
        assertTrue(platform + " status", events.contains("status " + type + " 1"));
        show(ads, type);
        if (type == AdType.BANNER) {
            assertNotNull(platform + " on screen", banner());
            assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                    ((FrameLayout.LayoutParams) banner().getLayoutParams()).gravity);
            assertEquals(platform.getValue(), ads.getAdPlatformBanner());
            // closeBannerAd must take the view off, so banner() finds the content empty again.
            ads.closeBannerAd();
            assertNull(platform + " off screen", banner());
            return;
        }
        assertTrue(platform + " shown", events.contains("impression " + type + " " + platform));
        // Cleared so that the check below sees only what pressing Close produced.
        events.clear();
        pressClose();
        List<String> expected = new ArrayList<>();
        // A rewarded ad reports its reward, with amount 1, before the close, and the list
        // comparison checks that order.
        if (type == AdType.REWARDVIDEO) {
            expected.add("reward " + type + " " + platform + " 1");
        }
        expected.add("close " + type + " " + platform);
        assertEquals(expected, events);
        // Closing makes the adapter ask for the next ad, so the kind becomes loaded again without
        // another init.
        waitFor(platform + " to load again", 5000, () -> isLoaded(ads, type));
    }
}
