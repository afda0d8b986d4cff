/*
 * Loads an AdMob rewarded interstitial and shows it on the activity given to the constructor. It
 * relays load, impression, click and show-failure events to a single AdStatusListener, and reports
 * paid revenue through AdHelper. showInterstitialAd stores the listener, raises the show flag and
 * starts a fresh load. The load callback stores the ad, attaches the revenue listener and
 * full-screen callback, then calls _showAd if the flag is still set. load runs the same request
 * with the flag cleared, so the ad is only cached. The listener, the flag and the current ad are
 * instance fields shared by every callback.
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
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.calsanex.libs.toponAndAdmob.AdHelper;

import java.lang.ref.WeakReference;

import wendu.dsbridge.ifc.AdStatusListener;

public class GoogleAdmobRewardedInterstitialAd {
    private static final String TAG = "Adlogic_interr-Admob";
    /**
     * Set to true by showInterstitialAd and to false by load, and read only when a load completes.
     * If load is called after showInterstitialAd but before that load's callback, the earlier
     * request finishes without showing.
     */
    private boolean mIsNeedShow = false;

    /**
     * Holds the most recently loaded ad. It is replaced on each successful load and set to null on
     * failure, so _showAd does nothing after a failed load.
     */
    private RewardedInterstitialAd mRewardedInterstitialAd;
    private boolean isLoaded = false;
    private final static String AD_UNIT_ID = "ca-app-pub-3940256099942544/5354046379";
    /**
     * Holds the activity from the constructor, which _showAd passes to show. The activities given
     * to load and showInterstitialAd are used only for the request.
     */
    WeakReference<Activity> mWeakReference;

    public GoogleAdmobRewardedInterstitialAd(Activity activity) {
        this.mWeakReference = new WeakReference<>(activity);
    }

    /**
     * Shared by every loaded ad. It forwards clicks with an empty detail string, impressions as
     * onAdShow, and show failures as onAdError. Dismiss and shown events are not forwarded.
     */
    private FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if( mAdStatusListener != null )
                mAdStatusListener.onAdClick("");
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            if( mAdStatusListener != null )
                mAdStatusListener.onAdError();
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if( mAdStatusListener != null )
                mAdStatusListener.onAdShow();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
        }
    };

    public void load(Activity activity, String scense) {
        Log.d(TAG, "InterstitialAd load: " + scense);
        // Clearing the flag makes the completed load store the ad without displaying it.
        mIsNeedShow = false;
        loadAd(activity, scense);
    }

    void loadAd(Activity activity, String scense) {
        Log.d(TAG, "InterstitialAd load: " + scense);
        RewardedInterstitialAd.load(activity,
                "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Dropping the previous ad here means a later _showAd call cannot show a
                        // stale ad.
                        mRewardedInterstitialAd = null;
                        if( mAdStatusListener != null )
                            mAdStatusListener.onAdError();
                    }

                    @Override
                    public void onAdLoaded(RewardedInterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        // The listener hears about the load before the ad is stored and its
                        // callbacks are attached.
                        if( mAdStatusListener != null )
                            mAdStatusListener.onAdLoaded();

                        mRewardedInterstitialAd = interstitialAd;

                        mRewardedInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {
                                // The source name comes from the adapter that filled the request.
                                // When the SDK gives no adapter info, a fixed network label is
                                // reported instead.
                                AdapterResponseInfo loadedAdapterResponseInfo = interstitialAd.getResponseInfo().getLoadedAdapterResponseInfo();
                                String adUnitId = interstitialAd.getAdUnitId();
                                if (loadedAdapterResponseInfo != null) {
                                    AdHelper.SendAdmobRevenueInfo("Intersititial", adUnitId, adValue, loadedAdapterResponseInfo.getAdSourceName());
                                } else {
                                    AdHelper.SendAdmobRevenueInfo("Intersititial", adUnitId, adValue, "AdMob Network");
                                }
                            }
                        });
                        mRewardedInterstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
                        isLoaded = true;
                        // Only a load started through showInterstitialAd (with no later call to
                        // load) reaches _showAd here.
                        if (mIsNeedShow) {
                            _showAd();
                        }
                    }
                });
    }

    public void destory() {

    }

    /**
     * Stays null until the first showInterstitialAd call, so events from earlier loads go nowhere.
     * Each later call replaces it for all pending callbacks.
     */
    private AdStatusListener mAdStatusListener = null;
    public void showInterstitialAd(Activity activity, String scene, String method, AdStatusListener adStatusListener) {
        mAdStatusListener = adStatusListener;
        mIsNeedShow = true;
        loadAd(activity, scene);
    }

    public void _showAd() {
        if( mRewardedInterstitialAd != null ) {
            // If the constructor's activity has been garbage-collected, get() yields null and that
            // null is passed to show.
            mRewardedInterstitialAd.show(mWeakReference.get(), new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                }
            });
        }
    }
}
