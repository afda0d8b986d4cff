/*
 * Shows TopOn interstitial ads through one process-wide ATInterstitial kept in static fields, so
 * every caller shares the ad, the listener to notify, the scene name and the pending-show flag.
 * showInterstitialAd records the listener and scene, then either shows a ready ad at once or loads
 * with the flag set so the load callback shows it. Ad events go to the active listener and to
 * AdHelper.emitAdEvent, and revenue goes to AdHelper.SendTopOnRevenueInfo. destroy clears the
 * static state, so the next call builds a new ad.
 */
package com.calsanex.libs.toponAndAdmob.topon;

import android.app.Activity;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdRevenueListener;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.calsanex.libs.toponAndAdmob.AdHelper;

import wendu.dsbridge.ifc.AdStatusListener;

public class ToponInterstitialAd {
    private static final String TAG = "Adlogic-Topon-Int";
    private static final String UNIT_ID = "topon_interstitial_placement_id";

    /**
     * Created lazily by ensureAd using the first activity it receives. It stays the same object
     * until destroy sets it to null.
     */
    private static ATInterstitial interstitialAd;
    /**
     * Replaced on each showInterstitialAd call. A preload therefore reports its events to
     * whichever listener was set last, or to none.
     */
    private static AdStatusListener activeListener;
    private static String activeSceneName = "";
    private static boolean needShowAfterLoad = false;

    public static void preload(Activity activity) {
        // A missing or finishing activity makes preload do nothing, with no error reported.
        if (activity == null || activity.isFinishing()) return;
        ensureAd(activity);
        interstitialAd.load();
    }

    public static void showInterstitialAd(Activity activity, String placement, AdStatusListener statusListener) {
        // In this case the caller's listener is told about the error directly, because the static
        // fields have not been updated yet.
        if (activity == null || activity.isFinishing()) {
            if (statusListener != null) {
                statusListener.onAdError();
            }
            return;
        }
        // These are set before loading so that the load callbacks and the revenue callback tag
        // events with this caller's scene.
        activeListener = statusListener;
        activeSceneName = placement;

        ensureAd(activity);
        if (interstitialAd.isAdReady()) {
            showReadyAd();
            return;
        }
        // The flag defers display until onInterstitialAdLoaded. A load failure clears it, so a
        // later unrelated load will not show unexpectedly.
        needShowAfterLoad = true;
        interstitialAd.load();
    }

    private static final ATInterstitialListener listener = new ATInterstitialListener() {
        @Override
        public void onInterstitialAdLoaded() {
            Log.d(TAG, "onInterstitialAdLoaded");
            AdHelper.emitAdEvent(activeListener, "load_success", "topon", "interstitial", "", UNIT_ID, null, "", "", activeSceneName, "");
            // The flag is cleared before showing, so a second load completion does not show the ad
            // again.
            if (needShowAfterLoad) {
                needShowAfterLoad = false;
                showReadyAd();
            }
        }

        @Override
        public void onInterstitialAdLoadFail(AdError adError) {
            Log.e(TAG, "onInterstitialAdLoadFail: " + adError);
            // After a failure, the listener gets onAdError and then the error event carrying the
            // SDK code and description.
            needShowAfterLoad = false;
            if (activeListener != null) {
                activeListener.onAdError();
            }
            AdHelper.emitAdEvent(activeListener, "error", "topon", "interstitial", "topon", UNIT_ID, null, adError.getCode(), adError.getDesc(), activeSceneName, "");
        }

        @Override
        public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
            if (activeListener != null) {
                activeListener.onAdClick(atAdInfo != null ? atAdInfo.toString() : "");
            }
            AdHelper.emitAdEvent(activeListener, "click", "topon", "interstitial", "", UNIT_ID, null, "", "", activeSceneName, atAdInfo != null ? atAdInfo.toString() : "");
        }

        @Override
        public void onInterstitialAdShow(ATAdInfo atAdInfo) {
            if (activeListener != null) {
                activeListener.onAdShow();
            }
            AdHelper.emitAdEvent(activeListener, "show", "topon", "interstitial", "", UNIT_ID, null, "", "", activeSceneName, atAdInfo != null ? atAdInfo.toString() : "");
        }

        @Override
        public void onInterstitialAdClose(ATAdInfo atAdInfo) {
            if (activeListener != null) {
                activeListener.onAdClose();
            }
        }

        @Override
        public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
        }

        @Override
        public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
        }

        @Override
        public void onInterstitialAdVideoError(AdError adError) {
            if (activeListener != null) {
                activeListener.onAdError();
            }
            AdHelper.emitAdEvent(activeListener, "error", "topon", "interstitial", "", UNIT_ID, null, adError.getCode(), adError.getDesc(), activeSceneName, "video_error");
        }
    };

    private static final ATAdRevenueListener revenueListener = new ATAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(ATAdInfo atAdInfo) {
            AdHelper.SendTopOnRevenueInfo(atAdInfo, "interstitial", activeSceneName);
        }
    };

    private static void ensureAd(Activity activity) {
        if (interstitialAd == null) {
            interstitialAd = new ATInterstitial(activity, UNIT_ID);
        }
        // The listeners are attached on every call, including when the ad already exists, so a
        // rebuilt ad after destroy receives them too.
        interstitialAd.setAdListener(listener);
        interstitialAd.setAdRevenueListener(revenueListener);
    }

    private static void showReadyAd() {
        // Uses AdHelper's current activity rather than the one passed to showInterstitialAd. If
        // that activity is gone or finishing, or the ad stopped being ready, the listener gets
        // onAdError instead.
        final Activity activity = AdHelper.getCurrentActivityWeakReference() != null ? AdHelper.getCurrentActivityWeakReference().get() : null;
        if (activity == null || activity.isFinishing() || interstitialAd == null || !interstitialAd.isAdReady()) {
            if (activeListener != null) {
                activeListener.onAdError();
            }
            return;
        }
        // Show is posted to the activity's UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialAd.show(activity);
            }
        });
    }

    public static void destroy() {
        // Only the reference is dropped; no SDK teardown is called here. The listener fields stay
        // attached to the old object.
        interstitialAd = null;
        activeListener = null;
        activeSceneName = "";
        needShowAfterLoad = false;
    }
}
