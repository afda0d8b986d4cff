/*
 * Loads and shows one AdMob interstitial at a time for the most recently bound activity. Both
 * preload and showInterstitialAd go through loadAd, which either uses an ad that is already ready
 * or starts a single load, with isLoading blocking a second one. The load callback stores the ad,
 * attaches the revenue and full-screen callbacks, and shows it at once if a show request is
 * pending in mIsNeedShow. mInterstitialAd, isLoading, isLoaded and mIsNeedShow are state shared by
 * all these paths. After the ad is dismissed or fails to show, it is dropped and a background
 * preload starts if the activity is still alive.
 */
package com.calsanex.libs.toponAndAdmob.google;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.calsanex.libs.toponAndAdmob.AdHelper;

import java.lang.ref.WeakReference;

import wendu.dsbridge.ifc.AdStatusListener;

public class GoogleAdmobIntersititialAd {

    /**
     * Held weakly so this object does not keep a finished activity alive. Every preload, load and
     * show call rebinds it, so _showAd and preloadIfPossible always use the latest activity.
     */
    private WeakReference<Activity> mWeakReference;
    private final static String TAG = "Adlogic-Iter-Admob";
    private InterstitialAd mInterstitialAd;
    private AdStatusListener mAdStatusListener;
    /**
     * Set when a show is requested before an ad is ready. The load callback reads it to show at
     * once, and _showAd, clearLoadedAd and preload clear it.
     */
    private boolean mIsNeedShow = false;
    private boolean isLoading = false;
    /**
     * True only from a successful load until _showAd starts showing or clearLoadedAd runs. loadAd
     * treats an ad as ready only when this flag is set and mInterstitialAd is non-null.
     */
    private boolean isLoaded = false;

    private void bindActivity(Activity activity) {
        mWeakReference = new WeakReference<>(activity);
    }

    public void preload(final Activity activity, String placementId) {
        bindActivity(activity);
        // Cancels any pending show request, so an ad loaded by this call is only kept ready.
        mIsNeedShow = false;
        loadAd(activity, placementId, false);
    }

    private void loadAd(final Activity activity, final String placementId, boolean isShow) {
        Log.d(TAG, "InterstitialAd load: " + placementId);
        bindActivity(activity);
        // A ready ad causes no new request. Coming from preload, mIsNeedShow was just cleared, so
        // the call does nothing.
        if (mInterstitialAd != null && isLoaded) {
            if (mIsNeedShow) {
                _showAd();
            }
            return;
        }
        // A second request while a load is in flight is dropped. A show request made meanwhile is
        // still served, because it set mIsNeedShow and the pending callback checks that flag.
        if (isLoading) return;
        isLoading = true;

        // The request uses a fixed ad unit string. placementId is used for the log line and the
        // failure event.
        InterstitialAd.load(activity, "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                super.onAdLoaded(ad);
                isLoading = false;
                isLoaded = true;
                if (mAdStatusListener != null) {
                    mAdStatusListener.onAdLoaded();
                }
                AdHelper.emitAdEvent(mAdStatusListener, "load_success", "admob", "interstitial", "", ad.getAdUnitId(), null, "", "", "", "");

                mInterstitialAd = ad;

                mInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        // Reports paid revenue with the mediation source's name, or a fixed
                        // network label when the response has no loaded adapter.
                        AdapterResponseInfo loadedAdapterResponseInfo = ad.getResponseInfo().getLoadedAdapterResponseInfo();
                        String id = ad.getAdUnitId();
                        if (loadedAdapterResponseInfo != null) {
                            AdHelper.SendAdmobRevenueInfo("Interstitial", id, adValue, loadedAdapterResponseInfo.getAdSourceName());
                        } else {
                            AdHelper.SendAdmobRevenueInfo("Interstitial", id, adValue, "AdMob Network");
                        }
                    }
                });

                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        if (mAdStatusListener != null) {
                            mAdStatusListener.onAdShow();
                        }
                        AdapterResponseInfo loadedAdapterResponseInfo = mInterstitialAd.getResponseInfo().getLoadedAdapterResponseInfo();
                        String adSourceName = "";
                        if (loadedAdapterResponseInfo != null) {
                            adSourceName = loadedAdapterResponseInfo.getAdSourceName();
                        }

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        // The ad cannot be shown again, so it is dropped before the background
                        // preload starts.
                        clearLoadedAd();
                        if (mAdStatusListener != null) {
                            mAdStatusListener.onAdError();
                        }
                        AdHelper.emitAdEvent(mAdStatusListener, "error", "admob", "interstitial", "", ad.getAdUnitId(), null, String.valueOf(adError.getCode()), adError.getMessage(), "", "");
                        preloadIfPossible();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        clearLoadedAd();
                        if (mAdStatusListener != null) {
                            mAdStatusListener.onAdClose();
                        }
                        // fetch next fullscreen ad in background
                        preloadIfPossible();
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();

                        if (mAdStatusListener != null) {
                            mAdStatusListener.onAdClick("");
                        }
                        AdapterResponseInfo loadedAdapterResponseInfo = mInterstitialAd.getResponseInfo().getLoadedAdapterResponseInfo();
                        String adSourceName = "";
                        if (loadedAdapterResponseInfo != null) {
                            adSourceName = loadedAdapterResponseInfo.getAdSourceName();
                        }
                        AdHelper.emitAdEvent(mAdStatusListener, "click", "admob", "interstitial", adSourceName, mInterstitialAd.getAdUnitId(), null, "", "", "", "");
                    }

                });

                // showAd right after load OK
                if (mIsNeedShow) {
                    // If the activity is gone or finishing, _showAd does nothing. mIsNeedShow and
                    // isLoaded then stay true, so the next showInterstitialAd shows this ad.
                    _showAd();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                isLoading = false;
                // Failures of a silent preload are not reported as onAdError. Only a load started
                // by a show request, or one a show request is waiting on, is.
                boolean showWaiting = isShow || mIsNeedShow;
                // Must come after showWaiting is read, because clearLoadedAd resets mIsNeedShow.
                clearLoadedAd();
                if (showWaiting && mAdStatusListener != null) {
                    mAdStatusListener.onAdError();
                }
                // The error event is emitted whether or not a show was waiting, tagged with the
                // requested placementId.
                AdHelper.emitAdEvent(mAdStatusListener, "error", "admob", "interstitial", "", placementId, null, String.valueOf(loadAdError.getCode()), loadAdError.getMessage(), "", "");

            }
        });

    }

    /**
     * Replaces the listener used by every callback. If no ad is ready, the request is marked
     * pending and a load is started, or an in-flight load is joined.
     */
    public void showInterstitialAd(Activity activity, String placementId, String sceneId, AdStatusListener listener) {
        mAdStatusListener = listener;
        bindActivity(activity);
        if (mInterstitialAd != null && isLoaded) {
            _showAd();
        } else {
            mIsNeedShow = true;
            loadAd(activity, placementId, true);
        }
    }

    private void _showAd() {
        Activity activity = mWeakReference == null ? null : mWeakReference.get();
        // The flags are reset before show(). A show request made while this ad is on screen then
        // sees isLoaded false and starts a new load instead of reshowing it.
        if (mInterstitialAd != null && activity != null && !activity.isFinishing()) {
            mIsNeedShow = false;
            isLoaded = false;
            mInterstitialAd.show(activity);
        }
    }

    private void clearLoadedAd() {
        mInterstitialAd = null;
        isLoaded = false;
        mIsNeedShow = false;
    }

    /**
     * Preloads only while the weakly held activity is alive and not finishing. After destory
     * clears the reference, nothing is preloaded.
     */
    private void preloadIfPossible() {
        Activity activity = mWeakReference == null ? null : mWeakReference.get();
        if (activity != null && !activity.isFinishing()) {
            preload(activity, "ca-app-pub-0000000000000000/0000000000");
        }
    }

    /**
     * Clears the reference, the listener and all flags, so later _showAd and preloadIfPossible
     * calls do nothing. Callbacks of a load already in flight can still arrive.
     */
    public void destory() {
        clearLoadedAd();
        isLoading = false;
        mAdStatusListener = null;
        mWeakReference = null;
    }
}
