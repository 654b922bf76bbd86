/*
 * Stand-in, not an ad network: what the AdMob, Audience Network and Unity Ads stand-ins in stubs/
 * share. Their SDKs can't be had here, so an ad is a plain view or dialog naming its unit id.
 */
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.View;

/**
 * Loading answers on the main thread after the call returns: loaded for a non-empty unit id,
 * failed with a message for an empty one. A full-screen ad is a dialog with a Close button: it
 * reports shown when it opens, its reward (amount 1) if it is a rewarded one, then closed.
 */
public class StandInAd {
    public interface Listener {
        void onAdLoaded(StandInAd ad);

        void onAdFailed(StandInAd ad, String error);

        void onAdShown(StandInAd ad);

        void onRewarded(StandInAd ad, int amount);

        void onAdClosed(StandInAd ad);
    }

    protected final Activity activity;
    protected final String unitId;
    private final boolean rewarded;
    private Listener listener;
    private Dialog dialog;

    protected StandInAd(Activity activity, String unitId, boolean rewarded) {
        this.activity = activity;
        this.unitId = unitId;
        this.rewarded = rewarded;
    }

    public static void start(String network, String appId) {
        Log.d("StandInAd", network + " stand-in started for " + appId);
    }

    /**
     * Why this ad can't load, or null when it can.
     */
    protected String loadError() {
        return unitId == null || unitId.isEmpty() ? "No fill: empty unit id" : null;
    }

    public void loadAd(Listener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (this.listener == null) {
                return;
            }
            String error = loadError();
            if (error == null) {
                listener.onAdLoaded(this);
            } else {
                listener.onAdFailed(this, error);
            }
        });
    }

    /**
     * A banner's view.
     */
    public View getView() {
        TextView view = new TextView(activity);
        view.setText(getHeadline());
        return view;
    }

    public String getHeadline() {
        return "Ad " + unitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public void show() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(getView());
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> {
            dialog.dismiss();
            if (rewarded) {
                listener.onRewarded(this, 1);
            }
            listener.onAdClosed(this);
        });
        layout.addView(close);
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(layout);
        dialog.show();
        listener.onAdShown(this);
    }

    public void destroy() {
        listener = null;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
