/*
 * Loads and shows TopOn rewarded videos and reports the outcome as a string to a dsbridge
 * CompletionHandler. The result is "1" when the SDK has granted a reward since the last load, and
 * "-1" on failure or when no reward was granted. showVideoAd stores the handler and scene, then
 * either shows a ready ad or raises a pending-show flag, opens a short loading dialog and starts a
 * load; the load callback closes the dialog and shows. Playback events go to the AdStatusListener,
 * to AdHelper.emitAdEvent and to analytics. A load failure or a close tells RewardVideoAdManager
 * the ad has finished.
 */
package com.calsanex.libs.toponAndAdmob.topon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdRevenueListener;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.calsanex.libs.toponAndAdmob.AdHelper;
import com.calsanex.libs.toponAndAdmob.RewardVideoAdManager;
import com.calsanex.libs.toponAndAdmob.util.AnalyticsHaiwi;

import java.lang.ref.WeakReference;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.ifc.AdStatusListener;

public class ToponRewardVideoAd {
    private static final String TAG = "Adlogic-Topon-Reward";
    private static final String UNIT_ID = "topon_reward_placement_id";

    /**
     * Built with the application context, so the ad object itself holds no activity. The weak
     * reference below is what supplies the activity for show.
     */
    private ATRewardVideoAd rewardVideoAd;
    private ProgressDialog dialog;
    /**
     * Completed at most once per showVideoAd call, because sendVideoReward sets it to null after
     * use.
     */
    private CompletionHandler<String> rewardHandler;
    private AdStatusListener statusListener;
    private WeakReference<Activity> activityWeakReference;
    /**
     * Remains "preload" in events and revenue reports until the first showVideoAd supplies a
     * placement.
     */
    private String sceneName = "preload";
    /**
     * Starts at -1 and is reset to -1 only by loadVideoAd; onReward sets it to 1.
     * onRewardedVideoAdClosed sends whatever value it holds, for example "1" after a reward
     * followed by a close.
     */
    private int resultCode = -1;
    private boolean needShowAfterLoad = false;

    public ToponRewardVideoAd(Activity activity) {
        activityWeakReference = new WeakReference<>(activity);
        ensureAd(activity);
    }

    public void addAdStatusListener(AdStatusListener listener) {
        statusListener = listener;
    }

    public void loadVideoAd(Activity activity) {
        ensureAd(activity);
        // Resetting here means a reward from the previous ad cannot carry over into an ad loaded
        // by this call.
        resultCode = -1;
        rewardVideoAd.load();
    }

    public void showVideoAd(Activity activity, CompletionHandler<String> handler, String placement) {
        sceneName = placement;
        rewardHandler = handler;

        ensureAd(activity);
        // A ready ad is shown without reloading, so resultCode keeps the value it had since the
        // last load.
        if (rewardVideoAd != null && rewardVideoAd.isAdReady()) {
            showReadyAd();
            return;
        }

        needShowAfterLoad = true;
        showLoading(activity);
        loadVideoAd(activity);
    }

    private void ensureAd(Activity activity) {
        // A null activity leaves the stored weak reference and the ad unchanged. A non-null one
        // becomes the activity used by the next showReadyAd.
        if (activity == null) return;
        activityWeakReference = new WeakReference<>(activity);
        if (rewardVideoAd == null) {
            rewardVideoAd = new ATRewardVideoAd(activity.getApplicationContext(), UNIT_ID);
        }
        rewardVideoAd.setAdListener(listener);
        rewardVideoAd.setAdRevenueListener(revenueListener);
    }

    private void showReadyAd() {
        final Activity activity = activityWeakReference != null ? activityWeakReference.get() : null;
        // Falling back here completes the handler with "-1" and notifies onAdError, so the caller
        // always gets an answer when showing is impossible.
        if (activity == null || activity.isFinishing() || rewardVideoAd == null || !rewardVideoAd.isAdReady()) {
            sendVideoReward(-1);
            if (statusListener != null) {
                statusListener.onAdError();
            }
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardVideoAd.show(activity);
            }
        });
    }

    private void sendVideoReward(int result) {
        // Clearing the handler stops later callbacks from completing it twice. For example, after
        // a play failure sends "-1", the following close finds no handler.
        if (rewardHandler != null) {
            rewardHandler.complete(String.valueOf(result));
            rewardHandler = null;
        }
    }

    private void showLoading(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is created inside runOnUiThread, and the Handler is constructed on
                // that same thread. The 2000 ms auto-close therefore runs there too, even if the
                // load has not finished.
                dialog = ProgressDialog.show(activity, "", "loading...");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                    }
                }, 2000);
            }
        });
    }

    private void closeLoading() {
        // This can run up to twice: once from a load callback and once from the timer. The null
        // check makes the second call a no-op.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private final ATRewardVideoListener listener = new ATRewardVideoListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            Log.d(TAG, "onRewardedVideoAdLoaded");
            AdHelper.emitAdEvent(statusListener, "load_success", "topon", "rewarded", "", UNIT_ID, null, "", "", sceneName, "");
            // The dialog is closed before showing, so the video does not open behind the loading
            // spinner.
            if (needShowAfterLoad) {
                needShowAfterLoad = false;
                closeLoading();
                showReadyAd();
            }
        }

        @Override
        public void onRewardedVideoAdFailed(AdError adError) {
            Log.e(TAG, "onRewardedVideoAdFailed: " + adError);
            needShowAfterLoad = false;
            closeLoading();
            sendVideoReward(-1);
            if (statusListener != null) {
                statusListener.onAdError();
            }
            AdHelper.emitAdEvent(statusListener, "error", "topon", "rewarded", "", UNIT_ID, null, adError.getCode(), adError.getDesc(), sceneName, "");
            // Load failures count as completion for the manager, in the same way as a normal
            // close.
            RewardVideoAdManager.getInstance().onAdComplate();
        }

        @Override
        public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
            AnalyticsHaiwi.getInstance().onAdShow("video");
            AnalyticsHaiwi.getInstance().AdShow("video", sceneName);
            if (statusListener != null) {
                statusListener.onAdShow();
            }
            AdHelper.emitAdEvent(statusListener, "show", "topon", "rewarded", "", UNIT_ID, null, "", "", sceneName, atAdInfo != null ? atAdInfo.toString() : "");
        }

        @Override
        public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
        }

        @Override
        public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
            sendVideoReward(-1);
            if (statusListener != null) {
                statusListener.onAdError();
            }
            AdHelper.emitAdEvent(statusListener, "error", "topon", "rewarded", "topon", UNIT_ID, null, adError.getCode(), adError.getDesc(), sceneName, atAdInfo != null ? atAdInfo.toString() : "");
        }

        @Override
        public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
            // Sends "1" only if onReward fired since the last load; otherwise it sends "-1".
            sendVideoReward(resultCode);
            if (statusListener != null) {
                statusListener.onAdClose();
            }
            RewardVideoAdManager.getInstance().onAdComplate();
        }

        @Override
        public void onReward(ATAdInfo atAdInfo) {
            resultCode = 1;
        }

        @Override
        public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
            AnalyticsHaiwi.getInstance().AdClick("video");
            if (statusListener != null) {
                statusListener.onAdClick(atAdInfo != null ? atAdInfo.toString() : "");
            }
            AdHelper.emitAdEvent(statusListener, "click", "topon", "rewarded", "", UNIT_ID, null, "", "", sceneName, atAdInfo != null ? atAdInfo.toString() : "");
        }
    };

    private final ATAdRevenueListener revenueListener = new ATAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(ATAdInfo atAdInfo) {
            AdHelper.SendTopOnRevenueInfo(atAdInfo, "rewarded", sceneName);
        }
    };

    public void destroy() {
        // Drops references without calling into the SDK. A later ensureAd with a non-null activity
        // builds a new ad and reattaches the listeners.
        rewardVideoAd = null;
        rewardHandler = null;
        statusListener = null;
        activityWeakReference = null;
    }
}
