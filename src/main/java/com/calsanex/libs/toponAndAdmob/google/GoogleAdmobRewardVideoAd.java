/*
 * Shows an AdMob rewarded ad and reports its outcome to a bridge CompletionHandler. showVideoAd
 * stores the handler and scene, then either shows the ready ad or marks a show as pending, opens a
 * short loading dialog and starts a load. When the load succeeds, the callback stores the ad,
 * attaches the shared full-screen callback and the revenue callback, and shows the ad if one is
 * pending. The result goes out once through sendVideoReward. It is 1 if the reward callback ran
 * before dismissal, and -1 on a load failure, a show failure or a dismissal without reward. A used
 * or failed ad is dropped so the next show loads a new one.
 */
package com.calsanex.libs.toponAndAdmob.google;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.calsanex.libs.toponAndAdmob.AdHelper;
import com.calsanex.libs.toponAndAdmob.RewardVideoAdManager;
import com.calsanex.libs.toponAndAdmob.util.AnalyticsHaiwi;

import java.lang.ref.WeakReference;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.ifc.AdStatusListener;

public class GoogleAdmobRewardVideoAd {

    private final static String AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917";
    private static final String AD_UNIT_ID_GOOGLE_DEBUG = "ca-app-pub-0000000000000000/1111111111";

    final String TAG = "Adlogic-Video-Admob";
    RewardedAd mRewardVideoAd;
    WeakReference<Activity> mWeakReference;
    AdStatusListener mAdStatusListener;
    /**
     * One-shot: sendVideoReward completes it and then nulls it, so later callbacks deliver nothing
     * to the same caller.
     */
    CompletionHandler<String> mHandler = null;
    /**
     * Starts at -1. Only onUserEarnedReward sets it to 1; a load failure or a dismissed ad sets it
     * back to -1.
     */
    int resultCode = -1;

    boolean mIsNeedShow = false;
    boolean mIsAdComplate = false;
    /**
     * Set on each successful load and cleared by the first click, so only one click is reported
     * per loaded ad.
     */
    boolean isLoaded = false;
    /**
     * Stays "preload" until showVideoAd sets it. Every emitted event carries it.
     */
    String sceneName = "preload";
    ProgressDialog dialog;

    public GoogleAdmobRewardVideoAd(Activity activity) {
        mWeakReference = new WeakReference<>(activity);
        Log.d(TAG, "RewardVideoAd: new  " + this);
    }

    public void addAdStatusListener(AdStatusListener adStatusListener) {
        mAdStatusListener = adStatusListener;
    }

    void setHandle(CompletionHandler<String> handle) {
        mHandler = handle;
    }

    /**
     * Does nothing if no handler is waiting. Example: the reward callback sets resultCode to 1,
     * and on dismissal this sends "1" and clears the handler.
     */
    public void sendVideoReward(int result) {
        Log.d(TAG, "sendVideoReward 000: result " + result);
        if (mHandler != null) {
            Log.d(TAG, "sendVideoReward 111 : result " + result);
            mHandler.complete(String.valueOf(result));
            mHandler = null;
            mIsAdComplate = true;
        }
    }


    /**
     * The dialog is built on the UI thread, and the Handler is created inside that runnable, so it
     * posts to the main looper. It closes itself after 2000 ms unless closeLoading closes it first
     * when the ad loads.
     */
    void showLoading() {
        if (mWeakReference.get() != null && !mWeakReference.get().isFinishing()) {
            mWeakReference.get().runOnUiThread(()->{
                dialog = ProgressDialog.show(mWeakReference.get(), "", "loading…");
                new Handler().postDelayed(()->{
                    if (dialog != null) dialog.dismiss();
                }, 2000);
            });
        }
    }

    void closeLoading() {
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }

    private RewardedAdLoadCallback rewardedAdLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            Log.d(TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
            // Cleared so the next showVideoAd starts a new load instead of showing nothing, and a
            // later preload does not show an ad for this failed request.
            mRewardVideoAd = null;
            mIsNeedShow = false;
            resultCode = -1;
            // A failed preload usually has no handler waiting, so only a show request made before
            // the failure receives -1.
            sendVideoReward(resultCode);
            if (mAdStatusListener != null) {
                mAdStatusListener.onAdError();
            }
            AdHelper.emitAdEvent(mAdStatusListener, "error", "admob", "rewarded", "", AD_UNIT_ID_GOOGLE_DEBUG, null, String.valueOf(loadAdError.getCode()), loadAdError.getMessage(), sceneName, "");
        }

        @Override
        public void onAdLoaded(RewardedAd mRewardVideoAd) {
            super.onAdLoaded(mRewardVideoAd);
            Log.w(TAG, "onAdLoaded: ");
            // The parameter shadows the field, so the outer field needs the qualified this.
            GoogleAdmobRewardVideoAd.this.mRewardVideoAd = mRewardVideoAd;
            // The same callback and reward-listener instances serve every loaded ad. They act on
            // whichever ad is stored in the field.
            mRewardVideoAd.setFullScreenContentCallback(fullScreenContentCallback);
            mRewardVideoAd.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(AdValue adValue) {
                    AdapterResponseInfo loadedAdapterResponseInfo = mRewardVideoAd.getResponseInfo().getLoadedAdapterResponseInfo();
                    String id = mRewardVideoAd.getAdUnitId();
                    if (loadedAdapterResponseInfo != null) {
                        AdHelper.SendAdmobRevenueInfo("RewardVideoAd", id, adValue, loadedAdapterResponseInfo.getAdSourceName());
                    } else {
                        AdHelper.SendAdmobRevenueInfo("RewardVideoAd", id, adValue, "AdMob Network");
                    }
                }
            });
            isLoaded = true;
            AdHelper.emitAdEvent(mAdStatusListener, "load_success", "admob", "rewarded", "", mRewardVideoAd.getAdUnitId(), null, "", "", sceneName, "");
            // showAd right after load OK
            if (mIsNeedShow) {
                closeLoading();
                _showAd();
            }
        }
    };


    private OnUserEarnedRewardListener onUserEarnedRewardListener = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            // Handle the reward.
            resultCode = 1;
            // Only records the reward. The handler is told on dismissal.
            Log.w(TAG, "onUserRewarded: ");
        }
    };

    private FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            // The ad is now on screen, so the pending request is satisfied.
            mIsNeedShow = false;
            AdHelper.addAdTag();
            AnalyticsHaiwi.getInstance().onAdShow("video");
            AnalyticsHaiwi.getInstance().AdShow("video", sceneName);

            if (mAdStatusListener != null) {
                mAdStatusListener.onAdShow();
            }
            AdapterResponseInfo loadedAdapterResponseInfo = mRewardVideoAd.getResponseInfo().getLoadedAdapterResponseInfo();
            String adSourceName = "";
            if (loadedAdapterResponseInfo != null) {
                adSourceName = loadedAdapterResponseInfo.getAdSourceName();
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            AdHelper.emitAdEvent(mAdStatusListener, "error", "admob", "rewarded", "", mRewardVideoAd != null ? mRewardVideoAd.getAdUnitId() : "", null, String.valueOf(adError.getCode()), adError.getMessage(), sceneName, "");
            // The ad can't be shown again: the caller gets -1 and the next show loads a new one.
            mRewardVideoAd = null;
            mIsNeedShow = false;
            sendVideoReward(-1);

        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            mIsNeedShow = false;
            // Sent on dismiss, after the reward callback has had its chance to set resultCode to
            // 1. A shown ad is used up, so the next show loads a new one.
            mRewardVideoAd = null;
            sendVideoReward(resultCode);
            // Reset after sending, so each ad starts from -1. Example: one ad is rewarded and
            // sends 1, and the next is closed early and sends -1.
            resultCode = -1;
            RewardVideoAdManager.getInstance().onAdComplate();
            if (mAdStatusListener != null) {
                mAdStatusListener.onAdClose();
            }
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            // 为了过滤多次回调，多次点击上报。。。
            if (isLoaded) {
                // The flag is set again by the next successful load.
                isLoaded = false;
                AnalyticsHaiwi.getInstance().AdClick("video");
                AdapterResponseInfo loadedAdapterResponseInfo = mRewardVideoAd.getResponseInfo().getLoadedAdapterResponseInfo();
                String adSourceName = "";
                if (loadedAdapterResponseInfo != null) {
                    adSourceName = loadedAdapterResponseInfo.getAdSourceName();

                }
                AdHelper.emitAdEvent(mAdStatusListener, "click", "admob", "rewarded", adSourceName, mRewardVideoAd.getAdUnitId(), null, "", "", sceneName, "");
            }

        }
    };

    /**
     * Requests the AD_UNIT_ID_GOOGLE_DEBUG unit. The result arrives in rewardedAdLoadCallback,
     * which shows the ad only when mIsNeedShow is set.
     */
    public void loadVideoAd(final Activity activity, final String placementId) {
        // Create a new ad to be Rewarded.
        RewardedAd.load(activity, AD_UNIT_ID_GOOGLE_DEBUG,
                new AdRequest.Builder().build(), rewardedAdLoadCallback);
    }


    /**
     * Replaces any earlier handler, which then never receives a result. A ready ad is shown at
     * once. Otherwise the show is marked pending until the load completes.
     */
    public void showVideoAd(final Activity activity, String placementId, CompletionHandler<String> handler, String sceneId) {
        Log.d(TAG, "showVideoAd: 00000000000  " + this);
        sceneName = sceneId;
        setHandle(handler);
        if (mRewardVideoAd != null) {
            _showAd();
        } else {
            mIsNeedShow = true;
            showLoading();
            loadVideoAd(activity, placementId);
        }
    }

    /**
     * show() runs on the UI thread of the activity passed to the constructor, together with the
     * reward listener that sets resultCode.
     */
    public void _showAd() {
        if (mWeakReference != null && mWeakReference.get() != null) {
            mWeakReference.get().runOnUiThread(() -> {
                mRewardVideoAd.show(mWeakReference.get(), onUserEarnedRewardListener);
            });
        }
    }



    public void destroy() {

    }

}
