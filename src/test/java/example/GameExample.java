/*
 * Plays GameActivity from start to end under Robolectric. It writes the meta-data AdsUtils reads,
 * builds the activity, and waits until every ad kind is loaded. It then calls levelDone and clicks
 * Close on the latest dialog until the game reports its banner closed. runUntil drives each wait
 * by idling the main looper, so posted load, show and close callbacks run.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.synodex.sdk.a.AdsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * Runs the game under Robolectric, which plays Android here, and presses Close on each full-screen
 * ad as a player would. README.md gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() {
        // The meta-data of the game's manifest.
        Application app = RuntimeEnvironment.getApplication();
        // The meta-data must be in place before the activity is built, because init reads it in
        // onCreate.
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putInt("fy_ad_debug", 0);
        info.metaData.putString("fy_admob_banner_id", "ca-app-pub-0000000000000000/1000000001");
        info.metaData.putString("fy_admob_interstitial_id", "ca-app-pub-0000000000000000/1000000002");
        info.metaData.putString("fy_fb_reward_video_id", "123456789_987654321");
        info.metaData.putInt("fy_unity_game_id", 2852079);

        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        AdsUtils ads = AdsUtils.getInstance();
        // If all three kinds are loaded first, none of the shows reports NOAD.
        runUntil(() -> ads.isLoadedBanner() && ads.isLoadedInterstitial() && ads.isLoadedReawrdVideo());
        game.levelDone();
        runUntil(() -> {
            Dialog ad = ShadowDialog.getLatestDialog();
            // Checking isShowing keeps Close from being clicked again on a dismissed dialog, which
            // stays the latest one until the next dialog opens.
            for (View view : ads.getAllChildViews(ad.getWindow().getDecorView())) {
                if (ad.isShowing() && view instanceof Button && "Close".contentEquals(((Button) view).getText())) {
                    System.out.println("player: presses Close");
                    view.performClick();
                }
            }
            return game.bannerClosed;
        });
        // The log sender posts one event every 1.5 s.
        long end = System.currentTimeMillis() + 2500;
        // Idling continues for 2500 ms so that the sender has time to post again after the last
        // event was queued.
        runUntil(() -> System.currentTimeMillis() > end);
    }

    private static void runUntil(BooleanSupplier done) {
        // Each wait gives up after 10 s without failing, so a condition that never holds still
        // ends the run.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // The main looper runs posted tasks only when it is idled, so without this call no
            // load or close callback would ever arrive.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early.
                return;
            }
        }
    }
}
