/*
 * Coordinates banner, interstitial and rewarded-video ads across the AdmobSDK, FBAdsSDK and
 * UnityAdsSDK wrappers through one shared instance. init stores the activity and the game's
 * listener. On a pool thread it then reads ad ids from manifest meta-data, starts the three
 * wrappers with an internal listener and calls doJob. doJob schedules repeating tasks that start
 * loading one platform at a time in each configured order and expire stale loads. The wrappers
 * report back through that internal listener, which records load times, forwards events to the
 * game and turns load counts into onAdStatus calls. The show methods run on the UI thread and play
 * the first loaded platform in order or report a NOAD close, while events are queued as JSON
 * strings and sent one at a time by a sender task.
 */
package com.synodex.sdk.a;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.synodex.sdk.a.utils.HttpUtils;
import com.synodex.sdk.a.utils.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Most state belongs to the instance, but the auto-init flags, the AdPlatformX choices, the ad
 * ids, TEST_MODE, gameListener and jobQueue are static and so shared by every instance.
 */
public class AdsUtils {
    /**
     * Built-in AdMob ids that stay in use while meta-data fy_ad_debug is 1; otherwise initAdParams
     * overwrites each one that has a non-empty fy_admob_* meta-data value.
     */
    public static String ADMOB_APP_ID = "ca-app-pub-3940256099942544~3347511713";
    public static String ADMOB_BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    public static String ADMOB_NATIVE_BANNER_ID = "ca-app-pub-3940256099942544/2247696110";
    public static String ADMOB_INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";
    public static String ADMOB_NATIVE_INTERSTITIAL_ID = "ca-app-pub-3940256099942544/2247696110";
    public static String ADMOB_VIDEO_INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";
    public static String ADMOB_REWARDVIDEO_ID = "ca-app-pub-3940256099942544/5224354917";
    /**
     * FB placement ids, overwritten by the matching fy_fb_* meta-data values in initAdParams when
     * those are present and non-empty.
     */
    public static String BANNER_ID = "YOUR_PLACEMENT_ID";
    public static String NATIVE_BANNER_ID = "YOUR_PLACEMENT_ID";
    public static String INTERSTITIAL_ID = "YOUR_PLACEMENT_ID";
    public static String NATIVE_INTERSTITIAL_ID = "YOUR_PLACEMENT_ID";
    public static String REWARDVIDEO_ID = "YOUR_PLACEMENT_ID";
    /**
     * Overwritten by a non-empty fy_unity_game_id meta-data value in initAdParams.
     */
    public static String unityGameID = "2852079";
    /**
     * While true, the sender task in doJob still drains jobQueue but sends nothing; initAdParams
     * sets it false unless fy_ad_debug is 1.
     */
    public static boolean TEST_MODE = true;

    /**
     * Changed through adInitCtrl; when false, the matching getXPlatform returns an empty array,
     * which stops polling, showing and loaded checks for that ad type.
     */
    private static boolean autoInitBanner = true;
    private static boolean autoInitInterstitial = true;
    private static boolean autoInitRewardVideo = true;

    /**
     * Bounded to 500 JSON strings; logEvent adds and the sender task in doJob removes one per
     * tick.
     */
    static final LinkedBlockingQueue<String> jobQueue
            = new LinkedBlockingQueue<>(500);
    /**
     * Indexed by AdType ordinal; init fills it with -1 only while it is still null.
     */
    int[] playInterval = null;
    /**
     * Indexed by AdType ordinal; init resets every slot to -1 and onClose stores the close time
     * for any platform other than NOAD.
     */
    long[] lastPlayTime = null;
    Activity activity;
    Context baseContext;
    /**
     * How long a loaded, unshown interstitial or rewarded ad stays valid: 60 × 60 × 1000 =
     * 3,600,000 ms, after which checkAdValid disables its platform.
     */
    long loadedTimeout = 60 * 60 * 1000L;
    boolean debugLog2File = false;
    /**
     * Copied into the no-ad events that the show methods log; -1 until setAdPlace is called.
     */
    private int adPlace = -1;
    /**
     * Eight-thread pool that runs the init task, the polling and sender tasks, delayed reloads and
     * the per-call init hops.
     */
    public ScheduledExecutorService service = Executors.newScheduledThreadPool(8);
    /**
     * Futures of the repeating tasks from the last doJob call, kept so the next call can cancel
     * them.
     */
    private final List<ScheduledFuture<?>> jobs = new ArrayList<>();
    /**
     * Banner platform value last set through setAdPlatformBanner, with -1 meaning none; it drives
     * the idle refresh in initBanner, reloadAd and closeBannerAd.
     */
    private static int AdPlatformBanner = -1;
    private static int AdPlatformInterstitial = -1;
    private static int AdPlatformReawrdVideo = -1;
    static AdsUtils adsUtils;
    /**
     * Set true by showBannerAd and false by closeBannerAd.
     */
    protected boolean bannerCanShow = true;
    /**
     * Last loaded-or-not state reported to the game for each ad type; adStatusNotify compares
     * against these flags to decide whether to call onAdStatus.
     */
    boolean bannerStatus = false;
    boolean interstitialsStatus = false;
    boolean rewardVideoStatus = false;
    /**
     * Keys are the ad type ordinal + "_" + platform value, for example "1_7" for an interstitial
     * loaded on FBADS_INTERSTITIAL, and each value is the load time in ms. Non-banner keys live
     * from onLoaded until impression or expiry.
     */
    private ConcurrentHashMap<String, Long> adLoadedTime = new ConcurrentHashMap<>();
    /**
     * Amount from the last onReward callback, handed to the game when a rewarded video closes.
     */
    int reward = 0;
    /**
     * The game's listener, set by init; every callback that forwards to the game goes through it.
     */
    static AdsUtilsListener gameListener;
    /**
     * Internal listener handed to the three wrappers; it keeps the bookkeeping here and forwards
     * what the game needs to gameListener, so init must have set gameListener before any callback
     * arrives.
     */
    AdsUtilsListener listener = new AdsUtilsListener() {
        @Override
        public void onReward(AdType adType, AdPlatform adPlatform, int reward) {
            // Reset first, so only a reward-video callback leaves a non-zero amount for onClose to
            // pay out.
            AdsUtils.this.reward = 0;
            if (adType == AdType.REWARDVIDEO) {
                AdsUtils.this.reward = reward;
            }
            // A Unity rewarded callback also marks nothing as showing, as onClose does.
            if (adPlatform.getValue() == AdPlatform.UNITYADS_REWARDVIDEO.getValue()) {
                currShowingAdPlatform = -1;
            }
        }

        @Override
        public void onImpression(AdType adType, AdPlatform adPlatform) {
            Logger.d2(this, "已显示 "+getAdPlatformName(adPlatform.getValue()));
            // Set before the banner check, so banner impressions also update
            // currShowingAdPlatform.
            currShowingAdPlatform = adPlatform.getValue();
            // Banner impressions stop here: the game is not told, and the banner's adLoadedTime
            // entry stays, which keeps isLoadedBanner true, in line with checkAdValid skipping
            // banners.
            if (adType == AdType.BANNER) {
                return;
            }
            gameListener.onImpression(adType, adPlatform);
            // Removing the entry means the shown ad no longer counts as loaded, so adStatusNotify
            // may then report 0 if it was the last one of its type.
            adLoadedTime.remove(adType.ordinal() + "_" + adPlatform.getValue());
            adStatusNotify(adType);
        }

        @Override
        public void onLoaded(AdType adType, AdPlatform adPlatform) {
            Logger.d2(this, "加载成功 "+getAdPlatformName(adPlatform.getValue()));
            // A second load of the same type and platform overwrites the same key, so each pair
            // counts once in getLoadedCount.
            adLoadedTime.put(adType.ordinal() + "_" + adPlatform.getValue(), System.currentTimeMillis());
            adStatusNotify(adType);
        }

        @Override
        public void onError(AdType adType, AdPlatform adPlatform, String msg) {
            // Only forwards and logs; no bookkeeping changes, and the polling loop moves past an
            // unloaded platform after the check interval.
            gameListener.onError(adType, adPlatform, msg);

            Logger.d2(this, "加载出错 "+getAdPlatformName(adPlatform.getValue())+" "+msg);
        }

        @Override
        public void onClose(AdType adType, AdPlatform adPlatform) {
            // For a rewarded close, the game first gets onReward with the stored amount and then
            // onClose.
            if (adType == AdType.REWARDVIDEO) {
                Logger.d2(this, "发放视频奖励 "+getAdPlatformName(adPlatform.getValue()));
                gameListener.onReward(adType, adPlatform, reward);
            }

            gameListener.onClose(adType, adPlatform);

            Logger.d2(this, "关闭广告 "+getAdPlatformName(adPlatform.getValue()));
            currShowingAdPlatform = -1;
            // lastPlayTime is null until init runs; an early close throws inside this try and is
            // only printed.
            try {
                if (adPlatform.getValue() != AdPlatform.NOAD.getValue()) {
                    lastPlayTime[adType.ordinal()] = System.currentTimeMillis();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdStatus(AdType adType, int status) {

        }
    };

    /**
     * Turns the current loaded count into an onAdStatus call of 1 or 0 when the stored flag allows
     * it. For banners only a change to loaded is sent: a count of 0 returns early, so bannerStatus
     * stays true once set. For the other types it returns only when the flag is false and the
     * count is 0. For example, flag true with count 0 sets false and sends 0, flag false with
     * count 2 sends 1, and flag true with count 1 sends 1 again.
     */
    public void adStatusNotify(AdType adType) {
        int loadedCount = getLoadedCount(adType);
        Logger.d(this, "adStatusNotify1 " + adType + " " + loadedCount + " " + bannerStatus + " "
                + interstitialsStatus + " " + rewardVideoStatus);
        if (adType == AdType.BANNER) {
            if (bannerStatus && loadedCount > 0) {
                return;
            }
            if (loadedCount == 0) {

                return;
            }
            bannerStatus = loadedCount > 0;
        } else if (adType == AdType.INTERSTITIAL) {
            if (!interstitialsStatus && loadedCount == 0) {
                return;
            }
            interstitialsStatus = loadedCount > 0;
        } else if (adType == AdType.REWARDVIDEO) {
            if (!rewardVideoStatus && loadedCount == 0) {
                return;
            }
            rewardVideoStatus = loadedCount > 0;
        }

        Logger.d(this, "adStatusNotify2 " + adType + " " + loadedCount);

        gameListener.onAdStatus(adType, loadedCount > 0 ? 1 : 0);

    }

    /**
     * Counts keys whose prefix is the ordinal; for example, INTERSTITIAL (1) matches "1_3" and
     * "1_7" for a count of 2. A single-character prefix is enough because ordinals run from 0 to 2
     * and every key continues with "_".
     */
    public int getLoadedCount(AdType adType) {
        int count = 0;

        Iterator<String> it = adLoadedTime.keySet().iterator();
        while (it.hasNext()) {
            String k = it.next();
            if (k.startsWith(String.valueOf(adType.ordinal()))) {
                count++;
            }
        }

        return count;
    }

    /**
     * Lazily creates the shared instance under the class lock; doJob and logEvent go through this
     * instance, so callers should use it rather than a new one.
     */
    public static synchronized AdsUtils getInstance() {
        if (adsUtils == null) {
            adsUtils = new AdsUtils();
        }
        return adsUtils;
    }


    /**
     * Only flips the static flag; the polling ticks pick it up next time, because every
     * getXPlatform call reads it.
     */
    public void adInitCtrl(AdType adType, boolean init) {
        if (adType == AdType.BANNER) {
            autoInitBanner = init;
        } else if (adType == AdType.INTERSTITIAL) {
            autoInitInterstitial = init;
        } else if (adType == AdType.REWARDVIDEO) {
            autoInitRewardVideo = init;
        }
    }

    /**
     * Builds the banner order to try now: empty when auto-init is off, otherwise bannersInit
     * without disabled platforms, order kept. For example, {2, 1, 13, 6} with {1} disabled gives
     * {2, 13, 6}. An empty result only logs, and callers then loop over nothing.
     */
    public int[] getBannersPlatform() {
        if (!autoInitBanner) {
            return new int[]{};
        }
        if (disableAdPlatform.isEmpty()) {
            return Utils.arrayCopy(bannersInit);
        }
        List<Integer> enables = new ArrayList<>();
        for (int i = 0; i < bannersInit.length; i++) {
            if (!disableAdPlatform.contains(bannersInit[i])) {
                enables.add(bannersInit[i]);
            }
        }
        if (enables.size() == 0) {
            Logger.d2(this, "所有Banner都禁用了");
        }
        return Utils.listIntToArray(enables);
    }

    /**
     * Same filtering over interstitialsInit; onResume treats an empty result with auto-init on as
     * the signal to rebuild the wrappers.
     */
    public int[] getInterstitialsPlatform() {
        if (!autoInitInterstitial) {
            return new int[]{};
        }
        if (disableAdPlatform.isEmpty()) {
            return Utils.arrayCopy(interstitialsInit);
        }
        List<Integer> enables = new ArrayList<>();
        for (int i = 0; i < interstitialsInit.length; i++) {
            if (!disableAdPlatform.contains(interstitialsInit[i])) {
                enables.add(interstitialsInit[i]);
            }
        }
        if (enables.size() == 0) {
            Logger.d2(this, "所有插屏都禁用了");
        }
        return Utils.listIntToArray(enables);
    }

    /**
     * Same filtering over rewardVideosInit; an empty result with auto-init on also makes onResume
     * rebuild.
     */
    public int[] getRewardVideosPlatform() {
        if (!autoInitRewardVideo) {
            return new int[]{};
        }
        if (disableAdPlatform.isEmpty()) {
            return Utils.arrayCopy(rewardVideosInit);
        }
        List<Integer> enables = new ArrayList<>();
        for (int i = 0; i < rewardVideosInit.length; i++) {
            if (!disableAdPlatform.contains(rewardVideosInit[i])) {
                enables.add(rewardVideosInit[i]);
            }
        }
        if (enables.size() == 0) {
            Logger.d2(this, "所有激励视频都禁用了");
        }
        return Utils.listIntToArray(enables);
    }

    /**
     * Default banner try order. A platform's position here is also the index passed to its
     * wrapper's init and show calls. setAdSequence replaces it.
     */
    int[] bannersInit = new int[]{
            AdPlatform.ADMOB_NATIVEBANNER.getValue(),
            AdPlatform.ADMOB_BANNER.getValue(),
            AdPlatform.FBADS_BANNER.getValue(),
            AdPlatform.FBADS_NATIVEBANNER.getValue()
    };

    /**
     * Default interstitial order; the ADMOB_VIDEOINTERSTITIAL and FBADS_NATIVEINTERSTITIAL
     * branches in the init and show methods are reached only if setAdSequence lists them.
     */
    int[] interstitialsInit = new int[]{
            AdPlatform.ADMOB_INTERSTITIAL.getValue(),
            AdPlatform.ADMOB_NATIVEINTERSTITIAL.getValue(),
            AdPlatform.FBADS_INTERSTITIAL.getValue(),
            AdPlatform.UNITYADS_VIDEO.getValue()
    };

    /**
     * Default rewarded order; ADMOB_REWARDVIDEO has init and show branches but is not listed here.
     */
    int[] rewardVideosInit = new int[]{
            AdPlatform.FBADS_REWARDVIDEO.getValue(),
            AdPlatform.UNITYADS_REWARDVIDEO.getValue()
    };

    /**
     * A null or empty argument leaves that order unchanged. The given array itself becomes the
     * order, so the caller's later writes change what the loops see. A call after init takes
     * effect on the next tick, but platforms already stamped in initTimes are not started again.
     */
    public void setAdSequence(int[] banners, int[] interstitials, int[] rewards) {
        if (banners != null && banners.length > 0) {
            bannersInit = banners;
            StringBuilder adStr = new StringBuilder("已配置 banner");
            for (int i = 0; i < banners.length; i++) {
                adStr.append(" " + getAdPlatformName(banners[i]));
            }
            Logger.d2(this, adStr.toString());
        }
        if (interstitials != null && interstitials.length > 0) {
            interstitialsInit = interstitials;
            StringBuilder adStr = new StringBuilder("已配置 插屏");
            for (int i = 0; i < interstitials.length; i++) {
                adStr.append(" " + getAdPlatformName(interstitials[i]));
            }
            Logger.d2(this, adStr.toString());
        }
        if (rewards != null && rewards.length > 0) {
            rewardVideosInit = rewards;
            StringBuilder adStr = new StringBuilder("已配置 激励视频");
            for (int i = 0; i < rewards.length; i++) {
                adStr.append(" " + getAdPlatformName(rewards[i]));
            }
            Logger.d2(this, adStr.toString());
        }

    }

    /**
     * Only stores the Gravity value; nothing on screen is moved by this call.
     */
    public void setBannerPostion(int gravity) {
        bannerGravity = gravity;
    }

    public int getBannerPostion() {
        return bannerGravity;
    }

    /**
     * Platform values dropped from every getXPlatform result once checkAdValid finds a load older
     * than loadedTimeout; only clearDisableAdPlatform empties it. It is a concurrent set because
     * pool tasks add to it while the UI thread reads it.
     */
    Set<Integer> disableAdPlatform = ConcurrentHashMap.newKeySet(20);

    /**
     * Must run before any show, reload or loaded check, since those use activity, lastPlayTime and
     * gameListener. Only the quick setup happens on the caller's thread; meta-data, wrapper
     * start-up and scheduling run on the pool.
     */
    public void init(final Activity activity, AdsUtilsListener listener) {

        this.activity = activity;
        this.baseContext = this.activity.getBaseContext();
        AdsUtils.gameListener = listener;

        // The time of day as HHmmss becomes the gameId on every later event; it is set before the
        // init event below so that event carries it too.
        randGameId = Utils.getDateTimeStr("HHmmss");
        AdLog adLog = new AdLog();
        adLog.adPlatform = -1;
        adLog.adType = -1;
        adLog.adPlace = -1;
        adLog.init = 1;
        adLog.index = -1;
        // The init event carries -1 in every index field and init = 1.
        AdsUtils.getInstance().logEvent(adLog);

        // playInterval is filled only the first time, while lastPlayTime below is reset on every
        // init.
        if (playInterval == null) {
            for (int i = 0; i < AdType.values().length; i++) {
                if (playInterval == null) {
                    playInterval = new int[AdType.values().length];
                }
                playInterval[i] = -1;
            }
        }
        for (int i = 0; i < AdType.values().length; i++) {
            if (lastPlayTime == null) {
                lastPlayTime = new long[AdType.values().length];
            }
            lastPlayTime[i] = -1;
        }

        service.submit(new Runnable() {
            @Override
            public void run() {
                // The debug check and file logging sit in their own try, so a storage failure
                // still lets parameter loading and wrapper start-up go ahead.
                try {
                    String packName = activity.getApplication().getPackageName();
                    // A file or directory named debug at the root of external storage turns on
                    // Logger debug output and the daily log file.
                    File debugFlag = new File(Environment.getExternalStorageDirectory(), "debug");
                    debugLog2File = debugFlag.exists();
                    Logger.setDebug(debugLog2File);

                    if (debugLog2File) {
                        Logger.d(this, "start to log file");
                        startLog2FileJob(packName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs before the wrappers start, so the static id fields already hold the
                // meta-data values when they do.
                initAdParams();


                Logger.d(this, "loadedTimeout " + loadedTimeout);

                // Each wrapper gets the internal listener, not the game's; events reach the game
                // only through its forwarding.
                AdmobSDK.getInstance().init(activity, AdsUtils.this.listener);
                UnityAdsSDK.getInstance().init(activity, AdsUtils.this.listener);
                FBAdsSDK.getInstance().init(activity, AdsUtils.this.listener);

                DeviceInfo.getInstance(activity);

                // Polling starts last, after every wrapper has been given the activity and
                // listener.
                doJob();
            }
        });
    }

    /**
     * Schedules the three polling loops and the log sender on the shared pool. The delays are read
     * now, so a later setXCheckTime call changes the tick rate only on the next doJob call. It
     * uses the static adsUtils, so this must be the getInstance() instance. The tasks of an
     * earlier call are cancelled first, so a re-init replaces them.
     */
    public synchronized void doJob() {
        // cancel(false) lets a tick already running finish; only its later runs are dropped.
        for (ScheduledFuture<?> job : jobs) {
            job.cancel(false);
        }
        jobs.clear();
        Logger.d2(this, "bannerCheckTime " + bannerCheckTime
                + " interstitialsCheckTime " + interstitialsCheckTime
                + " rewardVideoCheckTime " + rewardVideoCheckTime);


        // Every polling task starts with no delay, so the first platform of each type is started
        // at once.
        jobs.add(adsUtils.service.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                initBanner();
            }
        }, 0, bannerCheckTime, TimeUnit.MILLISECONDS));

        jobs.add(adsUtils.service.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                initRewardVideo();
            }
        }, 0, rewardVideoCheckTime, TimeUnit.MILLISECONDS));

        // checkAdValid rides on the interstitial tick, so expiry is checked every
        // interstitialsCheckTime ms and keeps running while paused, because only the init methods
        // check onPause.
        jobs.add(adsUtils.service.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                initInterstitial();
                checkAdValid();
            }
        }, 0, interstitialsCheckTime, TimeUnit.MILLISECONDS));

        // Sender: after 1000 ms it takes one queued event every 1500 ms, so at most 40 events a
        // minute leave the queue.
        jobs.add(adsUtils.service.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {

                try {
                    // poll removes the event even in test mode or when doRequest throws, so no
                    // event is sent twice or retried.
                    String msg = jobQueue.poll();
                    if (!TEST_MODE && msg != null) {
                        HttpUtils.doRequest(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000, 1500, TimeUnit.MILLISECONDS));
    }

    /**
     * Meta-data fy_ad_debug equal to "1" in any case keeps the built-in ids and TEST_MODE. Any
     * other value, or none, sets TEST_MODE false and copies each non-empty fy_* value over its id
     * field, leaving the rest at their defaults.
     */
    public void initAdParams() {

        long ts = System.currentTimeMillis();
        Boolean debug = "1".equalsIgnoreCase(Utils.getMetaData(activity, "fy_ad_debug"));
        if (debug) {
            Logger.d2(this, "正在使用测试参数!!!!!!!!!!!");
        } else {
            // TEST_MODE turns false before the summary is built, so the summary's test flag reads
            // false on this path.
            TEST_MODE = false;
            String admob_app_id = Utils.getMetaData(activity, "fy_admob_app_id");
            String admob_banner_id = Utils.getMetaData(activity, "fy_admob_banner_id");
            String admob_native_banner_id = Utils.getMetaData(activity, "fy_admob_native_banner_id");
            String admob_interstitial_id = Utils.getMetaData(activity, "fy_admob_interstitial_id");
            String admob_native_interstitial_id = Utils.getMetaData(activity, "fy_admob_native_interstitial_id");
            String admob_reward_video_id = Utils.getMetaData(activity, "fy_admob_reward_video_id");
            String fb_native_banner_id = Utils.getMetaData(activity, "fy_fb_native_banner_id");
            String fb_banner_id = Utils.getMetaData(activity, "fy_fb_banner_id");
            String fb_interstitial_id = Utils.getMetaData(activity, "fy_fb_interstitial_id");
            String fb_native_interstitial_id = Utils.getMetaData(activity, "fy_fb_native_interstitial_id");
            String fb_reward_video_id = Utils.getMetaData(activity, "fy_fb_reward_video_id");
            StringBuilder sb = new StringBuilder();
            sb.append("是否使用测试参数:").append(TEST_MODE ? "是" : "否").append(" ");


            String unity_game_id = Utils.getMetaData(activity, "fy_unity_game_id");
            if (!Utils.isNullOrEmpty(admob_app_id)) {
                AdsUtils.ADMOB_APP_ID = admob_app_id;
                sb.append(" ADMOB_APP_ID:").append(admob_app_id);
            }
            if (!Utils.isNullOrEmpty(admob_banner_id)) {
                AdsUtils.ADMOB_BANNER_ID = admob_banner_id;
                sb.append(" ADMOB_BANNER_ID:").append(AdsUtils.ADMOB_BANNER_ID);
            }
            if (!Utils.isNullOrEmpty(admob_native_banner_id)) {
                AdsUtils.ADMOB_NATIVE_BANNER_ID = admob_native_banner_id;
                sb.append(" ADMOB_NATIVE_BANNER_ID:").append(AdsUtils.ADMOB_NATIVE_BANNER_ID);
            }
            if (!Utils.isNullOrEmpty(admob_interstitial_id)) {
                AdsUtils.ADMOB_INTERSTITIAL_ID = admob_interstitial_id;
                sb.append(" ADMOB_INTERSTITIAL_ID:").append(AdsUtils.ADMOB_INTERSTITIAL_ID);
            }
            if (!Utils.isNullOrEmpty(admob_native_interstitial_id)) {
                AdsUtils.ADMOB_NATIVE_INTERSTITIAL_ID = admob_native_interstitial_id;
                sb.append(" ADMOB_NATIVE_INTERSTITIAL_ID:").append(AdsUtils.ADMOB_NATIVE_INTERSTITIAL_ID);
            }
            if (!Utils.isNullOrEmpty(admob_reward_video_id)) {
                AdsUtils.ADMOB_REWARDVIDEO_ID = admob_reward_video_id;
                sb.append(" ADMOB_REWARDVIDEO_ID:").append(AdsUtils.ADMOB_REWARDVIDEO_ID);
            }
            if (!Utils.isNullOrEmpty(fb_banner_id)) {
                AdsUtils.BANNER_ID = fb_banner_id;
                sb.append(" FB_BANNER_ID:").append(BANNER_ID);
            }
            if (!Utils.isNullOrEmpty(fb_native_banner_id)) {
                AdsUtils.NATIVE_BANNER_ID = fb_native_banner_id;
                sb.append(" FB_NATIVE_BANNER_ID:").append(NATIVE_BANNER_ID);
            }
            if (!Utils.isNullOrEmpty(fb_interstitial_id)) {
                AdsUtils.INTERSTITIAL_ID = fb_interstitial_id;
                sb.append(" FB_INTERSTITIAL_ID:").append(INTERSTITIAL_ID);
            }
            if (!Utils.isNullOrEmpty(fb_native_interstitial_id)) {
                AdsUtils.NATIVE_INTERSTITIAL_ID = fb_native_interstitial_id;
                sb.append(" FB_NATIVE_INTERSTITIAL_ID:").append(NATIVE_INTERSTITIAL_ID);
            }
            if (!Utils.isNullOrEmpty(fb_reward_video_id)) {
                AdsUtils.REWARDVIDEO_ID = fb_reward_video_id;
                sb.append(" FB_REWARDVIDEO_ID:").append(REWARDVIDEO_ID);
            }
            if (!Utils.isNullOrEmpty(unity_game_id)) {
                AdsUtils.unityGameID = unity_game_id;
                sb.append(" UnityGameId:").append(AdsUtils.unityGameID);
            }
            Logger.d2(this, sb.toString());
        }
        Logger.d(this, "get ad params from meta_data use " + (System.currentTimeMillis() - ts) + " ms");
    }

    /**
     * Hops from the caller to the pool and then onto the UI thread, where the matching wrapper
     * starts loading; a value matching no banner branch does nothing. The log line runs once the
     * UI work is posted, not when loading ends.
     */
    public void initBanner(final int adPlatform, final int index) {
        service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (adPlatform == AdPlatform.ADMOB_BANNER.getValue()) {
                                AdmobSDK.getInstance().initAdmobBanner(index);
                            } else if (adPlatform == AdPlatform.ADMOB_NATIVEBANNER.getValue()) {
                                AdmobSDK.getInstance().initAdmobNativeBanner(index);
                            } else if (adPlatform == AdPlatform.FBADS_NATIVEBANNER.getValue()) {
                                FBAdsSDK.getInstance().initNativeBannerAd(index);
                            } else if (adPlatform == AdPlatform.FBADS_BANNER.getValue()) {
                                FBAdsSDK.getInstance().initFBBanner(index);
                            }
                        }
                    });
                    Logger.d2(this, "初始化 banner " + getAdPlatformName(adPlatform));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same two-hop dispatch as the banner version. UNITYADS_VIDEO shares the Unity rewarded-video
     * init call, passing 0 as its first argument where initRewardVideos passes 1.
     */
    public void initInterstitial(final int adPlatform, final int index) {
        service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (adPlatform == AdPlatform.ADMOB_INTERSTITIAL.getValue()) {
                                AdmobSDK.getInstance().initAdmobInterstitial(index);
                            } else if (adPlatform == AdPlatform.ADMOB_NATIVEINTERSTITIAL.getValue()) {
                                AdmobSDK.getInstance().initAdmobNativeInterstitial(index);
                            } else if (adPlatform == AdPlatform.ADMOB_VIDEOINTERSTITIAL.getValue()) {
                                AdmobSDK.getInstance().initAdmobVideoInterstitial(index);

                            } else if (adPlatform == AdPlatform.FBADS_INTERSTITIAL.getValue()) {
                                FBAdsSDK.getInstance().initFBInterstitial(index);
                            } else if (adPlatform == AdPlatform.FBADS_NATIVEINTERSTITIAL.getValue()) {
                                FBAdsSDK.getInstance().initFBNativeInterstitial(index);

                            } else if (adPlatform == AdPlatform.UNITYADS_VIDEO.getValue()) {
                                UnityAdsSDK.getInstance().initUnityAdsRewardVideo(0, index);
                            }
                        }
                    });
                    Logger.d2(this, "初始化 插屏 " + getAdPlatformName(adPlatform));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same two-hop dispatch for rewarded platforms; ADMOB_REWARDVIDEO is reached only when
     * setAdSequence lists it.
     */
    public void initRewardVideos(final int adPlatform, final int index) {
        service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (adPlatform == AdPlatform.FBADS_REWARDVIDEO.getValue()) {
                                FBAdsSDK.getInstance().initFBRewardVideo(index);
                            } else if (adPlatform == AdPlatform.UNITYADS_REWARDVIDEO.getValue()) {
                                UnityAdsSDK.getInstance().initUnityAdsRewardVideo(1, index);

                            } else if (adPlatform == AdPlatform.ADMOB_REWARDVIDEO.getValue()) {
                                AdmobSDK.getInstance().initAdmobRewardVideo(index);
                            }
                        }
                    });
                    Logger.d2(this, "初始化 激励视频 "+getAdPlatformName(adPlatform));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Time each platform's init was last requested, keyed by platform value as a string and shared
     * by all three loops. An entry stays until clearDisableAdPlatform, so the polling loops start
     * each platform only once between clears.
     */
    ConcurrentHashMap<String, Long> initTimes = new ConcurrentHashMap<>();

    /**
     * Default banner placement: top edge, centred horizontally.
     */
    int bannerGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

    /**
     * Banner tick period in ms (10 s), and also the least time the banner loop waits after
     * starting a platform before trying the next one.
     */
    private int bannerCheckTime = 10000;

    /**
     * Interstitial tick period and wait (3 s); checkAdValid shares this tick.
     */
    private int interstitialsCheckTime = 3000;

    /**
     * Rewarded tick period and wait (5 s).
     */
    private int rewardVideoCheckTime = 5000;

    /**
     * 120000 ms = 2 minutes that a shown banner may stay before initBanner reloads it.
     */
    private static int BANNER_IDLE_REFRESH = 120000;

    /**
     * One banner tick that starts at most one platform. It stops at the first platform never
     * started, at one started less than bannerCheckTime ago, or at one loaded, and passes over a
     * started platform that has no load. With order {2, 1, 13, 6}, tick 1 starts 2; tick 2 finds 2
     * unloaded and starts 1; once 2 loads, later ticks stop at 2.
     */
    public void initBanner() {

        try {
            // While paused the tick does nothing, but the task stays scheduled.
            if (onPause) {
                return;
            }
            long t1;
            int[] bannersPlatform = getBannersPlatform();
            if (bannersPlatform != null) {
                try {

                    long ts;
                    for (int i = 0; i < bannersPlatform.length; i++) {
                        Long lastTs = initTimes.get(String.valueOf(bannersPlatform[i]));
                        if (lastTs == null) {
                            initBanner(bannersPlatform[i], i);
                            ts = System.currentTimeMillis();
                            initTimes.put(String.valueOf(bannersPlatform[i]), ts);
                            break;
                        }

                        ts = System.currentTimeMillis() - lastTs;
                        // The field is read on each tick, so setBannerCheckTime changes this wait
                        // at once even though the tick period changes only with the next doJob.
                        if (ts < bannerCheckTime) {
                            Logger.d2(this, "正在初始化的banner还在3s内");
                            break;
                        }

                        // Reads adLoadedTime, where banner entries survive impressions, so a
                        // banner that has loaded once keeps stopping the loop here.
                        boolean isLoaded = isLoadedBanner(bannersPlatform[i]);
                        if (isLoaded) {
                            break;
                        }
                        if (i != bannersPlatform.length - 1) {
                            Logger.d2(this, "检查下一个banner " + getAdPlatformName(bannersPlatform[i + 1]));
                        }
                    }

                    // Idle refresh: the loop uses break, not return, so this runs every tick. If
                    // the current banner platform was shown longer than BANNER_IDLE_REFRESH ago it
                    // is reloaded with index -1; for example, shown 130000 ms ago is more than
                    // 120000, so it reloads.
                    if (AdPlatformBanner == AdPlatform.ADMOB_NATIVEBANNER.getValue()) {
                        t1 = System.currentTimeMillis()
                                - AdmobSDK.getInstance().getNativeBannerShowTimestmp();
                        if (t1 > BANNER_IDLE_REFRESH) {
                            Logger.d2(this, "2min 未点击刷新 " + getAdPlatformName(AdPlatformBanner));
                            // Called directly on the pool thread, unlike the UI-thread hop used by
                            // initBanner(int, int).
                            AdmobSDK.getInstance().loadAdmobNativeBanner(-1);
                            return;
                        }
                    }


                    if (AdPlatformBanner == AdPlatform.FBADS_BANNER.getValue()) {
                        t1 = System.currentTimeMillis() - FBAdsSDK.getInstance().getBannerShowTimestmp();
                        if (t1 > BANNER_IDLE_REFRESH) {
                            Logger.d2(this, "2min 未点击刷新 " + getAdPlatformName(AdPlatformBanner));
                            FBAdsSDK.getInstance().initFBBanner(-1);
                            return;
                        }
                    }
                    if (AdPlatformBanner == AdPlatform.FBADS_NATIVEBANNER.getValue()) {
                        t1 = System.currentTimeMillis()
                                - FBAdsSDK.getInstance().getNativeBannerShowTimestmp();
                        if (t1 > BANNER_IDLE_REFRESH) {
                            Logger.d2(this, "2min 未点击刷新 " + getAdPlatformName(AdPlatformBanner));
                            FBAdsSDK.getInstance().initNativeBannerAd(-1);
                            return;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same one-platform-per-tick walk over the interstitial order, using return since nothing
     * follows the loop. An impression removes the load entry, so the walk then passes that
     * platform. Its initTimes stamp remains, so this loop does not start it again and moves on to
     * later platforms.
     */
    public void initInterstitial() {
        try {
            if (onPause) {
                return;
            }
            long ts;
            int[] interstitialsPlatform = getInterstitialsPlatform();
            if (interstitialsPlatform != null) {
                for (int i = 0; i < interstitialsPlatform.length; i++) {
                    Long lastTs = initTimes.get(String.valueOf(interstitialsPlatform[i]));
                    if (lastTs == null) {
                        initInterstitial(interstitialsPlatform[i], i);
                        ts = System.currentTimeMillis();
                        initTimes.put(String.valueOf(interstitialsPlatform[i]), ts);
                        return;
                    }
                    ts = System.currentTimeMillis() - lastTs;
                    // The field is read on each tick, so setInterstitialsCheckTime changes this
                    // wait at once.
                    if (ts < interstitialsCheckTime) {
                        Logger.d2(this, "正在初始化的插屏还在3s内");
                        return;
                    }

                    boolean isLoaded = isLoadedInterstitial(interstitialsPlatform[i]);
                    if (isLoaded) {
                        return;
                    }

                    if (i != interstitialsPlatform.length - 1) {
                        Logger.d2(this, "检查下一个插屏 " + getAdPlatformName(interstitialsPlatform[i + 1]));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same walk over the rewarded order with rewardVideoCheckTime (5 s by default) as both tick
     * and wait.
     */
    public void initRewardVideo() {
        try {
            if (onPause) {
                return;
            }
            long ts;
            try {
                int[] rewardVideosPlatform = getRewardVideosPlatform();
                if (rewardVideosPlatform != null) {
                    for (int i = 0; i < rewardVideosPlatform.length; i++) {
                        Long lastTs = initTimes.get(String.valueOf(rewardVideosPlatform[i]));
                        if (lastTs == null) {
                            initRewardVideos(rewardVideosPlatform[i], i);
                            ts = System.currentTimeMillis();
                            initTimes.put(String.valueOf(rewardVideosPlatform[i]), ts);
                            return;
                        }
                        ts = System.currentTimeMillis() - lastTs;
                        if (ts < rewardVideoCheckTime) {
                            Logger.d2(this, "正在初始化的激励视频还在3s内");
                            return;
                        }

                        boolean isLoaded = isLoadedReawrdVideo(rewardVideosPlatform[i]);
                        if (isLoaded) {
                            return;
                        }

                        if (i != rewardVideosPlatform.length - 1) {
                            Logger.d2(this, "检查下一个激励视频 " + getAdPlatformName(rewardVideosPlatform[i + 1]));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expires loaded non-banner ads older than loadedTimeout: the platform is disabled, the key
     * removed, and if no ad of that type is left, adStatusNotify tells the game. For example,
     * "2_5" stamped 3,700,000 ms ago exceeds 3,600,000, so platform 5 is disabled and the rewarded
     * count is checked. Removing during iteration is allowed on a ConcurrentHashMap key set.
     */
    public void checkAdValid() {

        try {
            if (adLoadedTime == null || adLoadedTime.isEmpty()) {
                return;
            }

            Iterator<String> it = adLoadedTime.keySet().iterator();
            while (it.hasNext()) {
                String k = it.next();

                Long ts = adLoadedTime.get(k);
                // ts is null when another thread removed the key after the iterator returned it;
                // such keys are skipped.
                long time = ts != null ? System.currentTimeMillis() - ts : 0;

                if (ts != null && time > loadedTimeout) {
                    // Keys split on "_" into the type ordinal and the platform value, for example
                    // "1_7" into 1 and 7.
                    String[] adInfo = k.split("_");

                    int adType = Utils.getIntSafe(adInfo[0]);
                    // Banner entries are never expired or disabled here.
                    if (adType == AdType.BANNER.ordinal()) {
                        continue;
                    }
                    int adPlatform = Utils.getIntSafe(adInfo[1]);
                    disableAdPlatform.add(adPlatform);
                    Logger.d2(this, "禁用 " + getAdPlatformName(adPlatform) + " 等候时间 " + time + "ms");
                    adLoadedTime.remove(adType + "_" + adPlatform);
                    AdType type = null;
                    if (adType == AdType.REWARDVIDEO.ordinal()) {
                        type = AdType.REWARDVIDEO;
                    } else if (adType == AdType.INTERSTITIAL.ordinal()) {
                        type = AdType.INTERSTITIAL;
                    } else if (adType == AdType.BANNER.ordinal()) {
                        type = AdType.BANNER;
                    }

                    if (type != null) {
                        int loadedCount = getLoadedCount(type);
                        // Notifies only when this expiry left the type empty; with other loads
                        // still present the status stays 1.
                        if (loadedCount == 0) {
                            adStatusNotify(type);
                            Logger.d2(this, "通知游戏 " + adType + " 没广告了");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only for banners while the current banner platform is FBADS_BANNER, and spaces reloads
     * at least 15000 ms after the load stamp. Loaded 4000 ms ago, the reload runs 11000 ms later;
     * loaded 20000 ms ago, it runs now on the UI thread. With no stamp, time stays 0 and the wait
     * is the full 15000 ms.
     */
    public void reloadAd(AdType adType) {
        if (adType == AdType.BANNER && AdPlatformBanner == AdPlatform.FBADS_BANNER.getValue()) {
            Long ts = adLoadedTime.get(adType.ordinal() + "_" + AdPlatformBanner);
            long time = ts != null ? System.currentTimeMillis() - ts : 0;
            if (ts != null && time >= 15000) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Logger.d2(this, "立刻刷新FBBanner");
                        FBAdsSDK.getInstance().loadFBBanner(-1);
                    }
                });
            } else {
                time = 15000L - time;
                Logger.d2(this, time + " ms后刷新FBBanner");
                // The delay runs on the pool, then the load itself is posted to the UI thread.
                service.schedule(new Runnable() {

                    @Override
                    public void run() {

                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Logger.d2(this, "开始刷新FBBanner");
                                FBAdsSDK.getInstance().loadFBBanner(-1);
                            }
                        });
                    }

                }, time, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Runs on the UI thread and shows the first platform in the current order whose wrapper
     * reports a load, asking the wrapper rather than adLoadedTime. It removes the other three
     * banner kinds before showing, so at most one of these four views is up. bannerCanShow is set
     * true first, undoing closeBannerAd.
     */
    public void showBannerAd() {
        activity.runOnUiThread(new Runnable() {
            public void run() {

                bannerCanShow = true;

                boolean played = false;
                int[] bannersPlatform = getBannersPlatform();
                for (int i = 0; i < bannersPlatform.length; i++) {
                    if (bannersPlatform[i] == AdPlatform.ADMOB_NATIVEBANNER.getValue()) {
                        if (AdmobSDK.getInstance().isLoadedAdmobNativeBanner()) {

                            AdmobSDK.getInstance().removeAdmobBanner();
                            FBAdsSDK.getInstance().removeFBNativeBanner();
                            FBAdsSDK.getInstance().removeFBBanner();

                            AdmobSDK.getInstance().showAdmobNativeBanner(i);


                            played = true;
                            Logger.d2(this, "显示 banner " + getAdPlatformName(bannersPlatform[i]));
                            break;
                        }
                    } else if (bannersPlatform[i] == AdPlatform.ADMOB_BANNER.getValue()) {
                        if (AdmobSDK.getInstance().isLoadedAdmobBanner()) {

                            AdmobSDK.getInstance().removeAdmobNativeBanner();
                            FBAdsSDK.getInstance().removeFBNativeBanner();
                            FBAdsSDK.getInstance().removeFBBanner();

                            AdmobSDK.getInstance().showAdmobBanner(i);


                            played = true;
                            Logger.d2(this, "显示 banner " + getAdPlatformName(bannersPlatform[i]));
                            break;
                        }
                    } else if (bannersPlatform[i] == AdPlatform.FBADS_NATIVEBANNER.getValue()) {
                        if (FBAdsSDK.getInstance().isLoadedFBNativeBanner()) {

                            AdmobSDK.getInstance().removeAdmobBanner();
                            AdmobSDK.getInstance().removeAdmobNativeBanner();
                            FBAdsSDK.getInstance().removeFBBanner();

                            FBAdsSDK.getInstance().showFBNativeBanner(i);


                            played = true;
                            Logger.d2(this, "显示 banner " + getAdPlatformName(bannersPlatform[i]));
                            break;
                        }
                    } else if (bannersPlatform[i] == AdPlatform.FBADS_BANNER.getValue()) {
                        if (FBAdsSDK.getInstance().isLoadedFBBanner()) {

                            AdmobSDK.getInstance().removeAdmobBanner();
                            AdmobSDK.getInstance().removeAdmobNativeBanner();
                            FBAdsSDK.getInstance().removeFBNativeBanner();

                            FBAdsSDK.getInstance().showFBBanner(i);


                            played = true;
                            Logger.d2(this, "显示 banner " + getAdPlatformName(bannersPlatform[i]));
                            break;
                        }
                    }
                }

                // With nothing loaded, the internal onClose forwards a NOAD close to the game and
                // leaves lastPlayTime alone. A no-ad event is then queued with adPlatform =
                // ordinal + 1000, which is 1000 for BANNER.
                if (!played) {
                    listener.onClose(AdType.BANNER, AdPlatform.NOAD);
                    Logger.d2(this, "显示 banner " + getAdPlatformName(AdPlatform.NOAD.getValue()));
                    Logger.d(this, "no Banner can show ");


                    AdLog adLog = new AdLog();
                    adLog.adPlace = adPlace;
                    adLog.noAd = 1;
                    adLog.adPlatform = AdType.BANNER.ordinal() + 1000;
                    AdsUtils.getInstance().logEvent(adLog);
                }
            }
        });
    }

    /**
     * Same first-loaded-wins walk on the UI thread over the interstitial order; a platform with no
     * branch is passed over, and i is its place in the filtered order. With nothing loaded the
     * game gets a NOAD close and the event gets adPlatform 1001.
     */
    public void showInterstitialAd() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                boolean played = false;
                int[] interstitialsPlatform = getInterstitialsPlatform();
                for (int i = 0; i < interstitialsPlatform.length; i++) {
                    if (interstitialsPlatform[i] == AdPlatform.ADMOB_NATIVEINTERSTITIAL.getValue()) {
                        if (AdmobSDK.getInstance().isLoadedAdmobNativeInterstitial()) {
                            AdmobSDK.getInstance().showAdmobNativeInterstitial(i);
                            played = true;
                            Logger.d2(this, "显示 插屏 " + getAdPlatformName(interstitialsPlatform[i]));
                            break;
                        }
                    } else if (interstitialsPlatform[i] == AdPlatform.ADMOB_INTERSTITIAL.getValue()) {
                        if (AdmobSDK.getInstance().isLoadedAdmobInterstitial()) {
                            AdmobSDK.getInstance().showAdmobInterstitial(i);
                            played = true;
                            Logger.d2(this, "显示 插屏 " + getAdPlatformName(interstitialsPlatform[i]));
                            break;
                        }
                    } else if (interstitialsPlatform[i] == AdPlatform.FBADS_INTERSTITIAL.getValue()) {
                        if (FBAdsSDK.getInstance().isLoadedFBInterstitial()) {
                            FBAdsSDK.getInstance().showFBInterstitial(i);
                            played = true;
                            Logger.d2(this, "显示 插屏 " + getAdPlatformName(interstitialsPlatform[i]));
                            break;
                        }
                    } else if (interstitialsPlatform[i] == AdPlatform.FBADS_NATIVEINTERSTITIAL.getValue()) {
                        if (FBAdsSDK.getInstance().isLoadedFBNativeInterstitial()) {
                            FBAdsSDK.getInstance().showFBNativeInterstitial(i);
                            played = true;
                            Logger.d2(this, "显示 插屏 " + getAdPlatformName(interstitialsPlatform[i]));
                            break;
                        }
                    } else if (interstitialsPlatform[i] == AdPlatform.UNITYADS_VIDEO.getValue()) {
                        if (UnityAdsSDK.getInstance().isLoadedUnityAdsVideo()) {
                            UnityAdsSDK.getInstance().showUnityAdsVideo(i);
                            played = true;
                            Logger.d2(this, "显示 插屏 " + getAdPlatformName(interstitialsPlatform[i]));
                            break;
                        }
                    } else if (interstitialsPlatform[i] == AdPlatform.ADMOB_VIDEOINTERSTITIAL.getValue()) {
                        if (AdmobSDK.getInstance().isLoadedAdmobVideoInterstitial()) {
                            AdmobSDK.getInstance().showAdmobVideoInterstitial(i);
                            played = true;
                            Logger.d2(this, "显示 插屏 " + getAdPlatformName(interstitialsPlatform[i]));
                            break;
                        }
                    }
                }
                if (!played) {
                    listener.onClose(AdType.INTERSTITIAL, AdPlatform.NOAD);
                    Logger.d(this, "no InterstitialAd can show ");
                    Logger.d2(this, "显示 插屏 " + getAdPlatformName(AdPlatform.NOAD.getValue()));
                    AdLog adLog = new AdLog();
                    adLog.adPlace = adPlace;
                    adLog.noAd = 1;
                    adLog.adPlatform = AdType.INTERSTITIAL.ordinal() + 1000;
                    AdsUtils.getInstance().logEvent(adLog);
                }
            }
        });
    }

    /**
     * Rewarded counterpart, whose show calls pass 1 instead of i. A NOAD close reaches the game as
     * onReward with the stored amount followed by onClose, since the internal onClose pays out on
     * every rewarded close; the event gets adPlatform 1002.
     */
    public void showRewardeVideodAd() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                boolean played = false;
                int[] rewardVideosPlatform = getRewardVideosPlatform();
                for (int i = 0; i < rewardVideosPlatform.length; i++) {
                    if (rewardVideosPlatform[i] == AdPlatform.FBADS_REWARDVIDEO.getValue()) {
                        if (FBAdsSDK.getInstance().isLoadedFBRewardVideo()) {
                            FBAdsSDK.getInstance().showFBRewardVideo(1);
                            played = true;
                            Logger.d2(this, "显示 激励视频 " + getAdPlatformName(rewardVideosPlatform[i]));
                            break;
                        }
                    } else if (rewardVideosPlatform[i] == AdPlatform.UNITYADS_REWARDVIDEO.getValue()) {
                        if (UnityAdsSDK.getInstance().isLoadedUnityAdsRewardVideo()) {

                            UnityAdsSDK.getInstance().showUnityAdsRewardVideo(1);
                            played = true;
                            Logger.d2(this, "显示 激励视频 " + getAdPlatformName(rewardVideosPlatform[i]));
                            break;
                        }
                    } else if (rewardVideosPlatform[i] == AdPlatform.ADMOB_REWARDVIDEO.getValue()) {
                        if (AdmobSDK.getInstance().isLoadedAdmobRewardVideo()) {
                            AdmobSDK.getInstance().showAdmobRewardVideo(1);
                            played = true;
                            Logger.d2(this, "显示 激励视频 " + getAdPlatformName(rewardVideosPlatform[i]));
                            break;
                        }
                    }
                }
                if (!played) {
                    listener.onClose(AdType.REWARDVIDEO, AdPlatform.NOAD);
                    Logger.d(this, "no RewardVideo can show ");
                    Logger.d2(this, "显示 激励视频 " + getAdPlatformName(AdPlatform.NOAD.getValue()));

                    AdLog adLog = new AdLog();
                    adLog.adPlace = adPlace;
                    adLog.noAd = 1;
                    adLog.adPlatform = AdType.REWARDVIDEO.ordinal() + 1000;
                    AdsUtils.getInstance().logEvent(adLog);
                }
            }
        });
    }

    /**
     * True when any platform in the current banner order has an adLoadedTime entry; disabled
     * platforms, or all of them when auto-init is off, are not considered.
     */
    public boolean isLoadedBanner() {
        boolean isLoaded = false;
        int[] bannersPlatform = getBannersPlatform();
        for (int i = 0; i < bannersPlatform.length; i++) {
            isLoaded = isLoadedBanner(bannersPlatform[i]);
            if (isLoaded) {
                break;
            }
        }
        return isLoaded;
    }

    /**
     * True when any platform in the current interstitial order has a load entry, stopping at the
     * first hit.
     */
    public boolean isLoadedInterstitial() {
        boolean isLoaded = false;
        int[] interstitialsPlatform = getInterstitialsPlatform();
        for (int i = 0; i < interstitialsPlatform.length; i++) {
            isLoaded = isLoadedInterstitial(interstitialsPlatform[i]);
            if (isLoaded) {
                break;
            }
        }
        return isLoaded;
    }

    /**
     * True when any platform in the current rewarded order has a load entry, stopping at the first
     * hit.
     */
    public boolean isLoadedReawrdVideo() {
        boolean isLoaded = false;
        int[] rewardVideosPlatform = getRewardVideosPlatform();
        for (int i = 0; i < rewardVideosPlatform.length; i++) {
            isLoaded = isLoadedReawrdVideo(rewardVideosPlatform[i]);
            if (isLoaded) {
                break;
            }
        }
        return isLoaded;
    }

    /**
     * Matches the platform value as a key suffix whatever the ad type, so platform 7 matches
     * "1_7". Because the underscore is part of the suffix, "_7" does not match "1_17".
     */
    public boolean isLoadedBanner(int platform) {
        Iterator<String> it = adLoadedTime.keySet().iterator();
        while (it.hasNext()) {
            String k = it.next();
            if (k.endsWith("_" + platform)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same suffix match as isLoadedBanner(int); the ad type is not checked.
     */
    public boolean isLoadedInterstitial(int platform) {
        Iterator<String> it = adLoadedTime.keySet().iterator();
        while (it.hasNext()) {
            String k = it.next();
            if (k.endsWith("_" + platform)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same suffix match again, with no ad type check.
     */
    public boolean isLoadedReawrdVideo(int platform) {
        Iterator<String> it = adLoadedTime.keySet().iterator();
        while (it.hasNext()) {
            String k = it.next();
            if (k.endsWith("_" + platform)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears bannerCanShow and removes only the view of the current banner platform; with
     * AdPlatformBanner at -1 nothing is removed. It runs on the caller's thread rather than being
     * posted to the UI thread.
     */
    public void closeBannerAd() {
        bannerCanShow = false;
        if (AdPlatformBanner == AdPlatform.ADMOB_NATIVEBANNER.getValue()) {
            AdmobSDK.getInstance().removeAdmobNativeBanner();
        } else if (AdPlatformBanner == AdPlatform.ADMOB_BANNER.getValue()) {
            AdmobSDK.getInstance().removeAdmobBanner();
        } else if (AdPlatformBanner == AdPlatform.FBADS_NATIVEBANNER.getValue()) {
            FBAdsSDK.getInstance().removeFBNativeBanner();
        } else if (AdPlatformBanner == AdPlatform.FBADS_BANNER.getValue()) {
            FBAdsSDK.getInstance().removeFBBanner();
        }
    }

    public int getAdPlatformBanner() {
        return AdPlatformBanner;
    }

    /**
     * Writes the static field, so the choice is shared by all instances.
     */
    public void setAdPlatformBanner(int adPlatformBanner) {
        AdPlatformBanner = adPlatformBanner;
        Logger.d(this, "NOW AdPlatformBanner " + AdPlatformBanner);
    }

    public int getAdPlatformInterstitial() {
        return AdPlatformInterstitial;
    }

    public void setAdPlatformInterstitial(int adPlatformInterstitial) {
        AdPlatformInterstitial = adPlatformInterstitial;
        Logger.d(this, "NOW AdPlatformInterstitial " + AdPlatformInterstitial);
    }

    public int getAdPlatformReawrdVideo() {
        return AdPlatformReawrdVideo;
    }

    public void setAdPlatformReawrdVideo(int adPlatformReawrdVideo) {
        AdPlatformReawrdVideo = adPlatformReawrdVideo;
        Logger.d(this, "NOW AdPlatformReawrdVideo " + AdPlatformReawrdVideo);
    }

    public int getAdPlace() {
        return adPlace;
    }

    /**
     * The show methods read this when they log a no-ad event.
     */
    public void setAdPlace(int adPlace) {
        this.adPlace = adPlace;
    }

    /**
     * "0" until init replaces it with the HHmmss time.
     */
    String randGameId = "0";

    /**
     * Stamps the event with the current time in whole seconds and randGameId, then wraps it with
     * requestId 1 and the device info into one JSON string queued for the sender task. add throws
     * once 500 strings are waiting; the catch only prints, so that event is lost, as with any JSON
     * or device-info failure.
     */
    public void logEvent(AdLog adLog) {
        try {
            adLog.localTime = String.valueOf(System.currentTimeMillis() / 1000);
            adLog.gameId = randGameId;
            JSONObject jo = new JSONObject();
            jo.put("requestId", 1);
            if (adLog != null) {
                jo.put("adlog", adLog.build());
            }
            if (DeviceInfo.getInstance(activity) != null) {
                jo.put("deviceInfo", DeviceInfo.getInstance(activity).build());
            }
            jobQueue.add(jo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first, pre-order list of every descendant, excluding view itself: each child comes
     * before its own descendants, and those before the next sibling. A view that is not a
     * ViewGroup gives an empty list.
     */
    public List<View> getAllChildViews(View view) {

        List<View> allchildren = new ArrayList<View>();

        if (view instanceof ViewGroup) {

            ViewGroup viewGroup = (ViewGroup) view;

            for (int i = 0; i < viewGroup.getChildCount(); i++) {

                View child = viewGroup.getChildAt(i);

                allchildren.add(child);

                allchildren.addAll(getAllChildViews(child));

            }

        }

        return allchildren;

    }

    /**
     * Used both by the wrappers toward the internal listener and by this class toward the game.
     * onAdStatus receives 1 or 0 from adStatusNotify.
     */
    public interface AdsUtilsListener {

        public void onReward(AdType adType, AdPlatform adPlatform, int amount);

        public void onImpression(AdType adType, AdPlatform adPlatform);

        public void onLoaded(AdType adType, AdPlatform adPlatform);

        public void onError(AdType adType, AdPlatform adPlatform, String msg);

        public void onClose(AdType adType, AdPlatform adPlatform);

        public void onAdStatus(AdType adType, int status);

    }

    /**
     * Ordinals size and index playInterval and lastPlayTime and prefix adLoadedTime keys, so
     * reordering or adding constants changes those keys and arrays.
     */
    public enum AdType {
        BANNER,
        INTERSTITIAL,
        REWARDVIDEO,
    }

    // Declaration order must follow the values: getAdPlatformName looks names up by value + 1.
    public enum AdPlatform {
        NOAD(-1),
        ADMOB(0),
        ADMOB_BANNER(1),
        ADMOB_NATIVEBANNER(2),
        ADMOB_INTERSTITIAL(3),
        ADMOB_NATIVEINTERSTITIAL(4),
        UNITYADS_REWARDVIDEO(5),
        FBADS_NATIVEBANNER(6),
        FBADS_INTERSTITIAL(7),
        FBADS_REWARDVIDEO(8),
        UNITYADS(9),
        FBADS(10),
        UNITYADS_VIDEO(11),
        FBADS_NATIVEINTERSTITIAL(12),
        FBADS_BANNER(13),
        ADMOB_REWARDVIDEO(14),
        ADMOB_VIDEOINTERSTITIAL(15)
        ;


        private int value;

        private AdPlatform(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Maps a value to a constant name by position value + 1, for example 7 to index 8, which is
     * FBADS_INTERSTITIAL, and -1 to NOAD. Values outside -1 to 15, such as 1000, throw inside the
     * try and give an empty string.
     */
    public String getAdPlatformName(int adPlatform) {
        try {
            AdPlatform[] adPlatforms = AdPlatform.values();
            return adPlatforms[adPlatform + 1].name();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Every 3 s after a 5 s delay, drains Logger's pending lines and appends them to the
     * yyyyMMdd.log file under a package-named folder in external storage. The name is fixed at
     * scheduling, so a session crossing midnight keeps the first day's file. The future is not
     * kept in jobs, so doJob never cancels this task.
     */
    public void startLog2FileJob(String packName) {
        try {

            final String logName = Utils.getDateTimeStr("yyyyMMdd") + ".log";

            service.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    List<String> lines = Logger.takeLines();
                    if (lines.isEmpty()) {
                        return;
                    }
                    // mkdirs returns false when the folder exists and recreates it if it was
                    // removed.
                    File dir = new File(Environment.getExternalStorageDirectory(), packName);
                    dir.mkdirs();
                    // Opened in append mode and closed by try-with-resources on each run.
                    try (FileWriter writer = new FileWriter(new File(dir, logName), true)) {
                        for (String line : lines) {
                            writer.write(line + "\n");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }, 5, 3, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the wait in initBanner at once, and the tick period only when doJob runs again.
     */
    public void setBannerCheckTime(int time) {
        bannerCheckTime = time;
    }

    /**
     * Changes the wait in initInterstitial at once, and the tick period only on the next doJob.
     */
    public void setInterstitialsCheckTime(int time) {
        interstitialsCheckTime = time;
    }

    /**
     * Changes the wait in initRewardVideo at once, and the tick period only on the next doJob.
     */
    public void setRewardVideoCheckTime(int time) {
        rewardVideoCheckTime = time;
    }

    /**
     * Set by onPause and cleared by onResume; only the three init ticks read it.
     */
    boolean onPause = false;

    /**
     * Only raises the flag: scheduled tasks keep running, the init ticks return early, and expiry
     * checks and event sending go on.
     */
    public void onPause(Activity activity) {
        Logger.d(this, "onPause stop all job");
        onPause = true;
    }

    /**
     * Returns the activity from init or the latest onResume; the rebuild in onResume reads it
     * through the singleton.
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * Stores the possibly new activity, clears the pause flag, expires stale loads, then decides
     * on a full rebuild. A rebuild happens when the interstitial or rewarded order is empty while
     * its auto-init is on, which after checkAdValid means every configured platform of that type
     * is disabled.
     */
    public void onResume(Activity activity) {

        this.activity = activity;

        onPause = false;
        try {

            long ts = System.currentTimeMillis();
            // Runs first, so platforms that expired in the background are disabled before the
            // orders are read.
            checkAdValid();

            int[] interstitialsPlatform = getInterstitialsPlatform();
            // Its result is unused; banners play no part in the rebuild decision.
            getBannersPlatform();
            int[] rewardVideosPlatform = getRewardVideosPlatform();

            boolean reInit = (interstitialsPlatform.length == 0 && autoInitInterstitial)
                    || (rewardVideosPlatform.length == 0 && autoInitRewardVideo);

            Logger.d2(this, "回到前台检查广告是否还有效 重新初始化 " + reInit);

            if (reInit) {
                AdLog adLog = new AdLog();
                adLog.adPlatform = -1;
                adLog.adType = -1;
                adLog.adPlace = -1;
                adLog.reInit = 1;
                adLog.index = -1;
                AdsUtils.getInstance().logEvent(adLog);

                // Clearing initTimes and adLoadedTime as well makes the loops start again from
                // each order's first platform, with every count at 0.
                clearDisableAdPlatform();

                // Each wrapper is torn down and started again with the stored activity and the
                // internal listener.
                AdmobSDK.getInstance().onDestory();
                AdmobSDK.getInstance().init(AdsUtils.getInstance().getActivity(), listener);

                FBAdsSDK.getInstance().onDestory();
                FBAdsSDK.getInstance().init(AdsUtils.getInstance().getActivity(), listener);

                UnityAdsSDK.getInstance().onDestory();
                UnityAdsSDK.getInstance().init(AdsUtils.getInstance().getActivity(), listener);

                // doJob cancels the repeating tasks scheduled earlier and schedules a new set.
                doJob();
            }

            Logger.d(this, "onResume use time " + (System.currentTimeMillis() - ts));
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * Resets init stamps, load stamps and disabled platforms. The status flags are left alone and
     * adStatusNotify is not called, so the game's last status stands until the next load or
     * impression.
     */
    public void clearDisableAdPlatform() {
        try {
            initTimes.clear();
            adLoadedTime.clear();
            disableAdPlatform.clear();
        } catch (Exception e) {
            try {
                // If clearing throws, a fresh empty set replaces the disabled set so later lookups
                // find nothing disabled.
                disableAdPlatform = ConcurrentHashMap.newKeySet(20);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * The AdPlatform value of the ad showing; -1 means nothing is showing.
     */
    int currShowingAdPlatform = -1;
}
