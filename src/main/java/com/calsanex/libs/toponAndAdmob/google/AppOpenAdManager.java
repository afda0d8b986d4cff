/*
 * Keeps at most one AdMob app-open ad for Const.ADMOB_SPLASH, starting a load on construction.
 * showAd shows the cached ad at once, or marks a show as pending and loads, so that onAdLoaded
 * shows it on AdHelper's current activity. The fields appOpenAd, isLoadingAd, isShowingAd and
 * isNeedShowAd are shared by all callbacks. Each ad is one-shot: dismissal or a show failure
 * clears appOpenAd so the next request fetches a fresh one. Load, show, close and error events go
 * to the AdStatusListener and AdHelper.emitAdEvent, and paid events go to
 * AdHelper.SendAdmobRevenueInfo.
 */
package com.calsanex.libs.toponAndAdmob.google;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.calsanex.libs.toponAndAdmob.AdHelper;
import com.calsanex.libs.toponAndAdmob.data.Const;

import java.lang.ref.WeakReference;

import wendu.dsbridge.ifc.AdStatusListener;

public class AppOpenAdManager {
    private static final String LOG_TAG = "Adlogic-Splash-Admob";
    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/9257395921";

    // 广告加载状态回调
    private AdStatusListener adStatusListener;

    private AppOpenAd appOpenAd = null;
    private boolean isLoadingAd = false;
    private boolean isShowingAd = false;

    /**
     * 构造函数
     *
     * @param context 应用上下文
     */
    public AppOpenAdManager(Context context)  {
        // 加载广告
        loadAd(context);
    }

    /**
     * Set by showAd and consumed in onAdLoaded; it stays true after a load failure, so the next
     * successful load still shows the ad.
     */
    boolean isNeedShowAd = false;
    /**
     * 加载广告
     *
     * @param context 应用上下文
     */
    public void loadAd(Context context) {
        // 如果广告已经加载或加载中，则不进行操作
        if (isLoadingAd || isAdAvailable()) {
            // Because of this guard, calling showAd while a load is in flight only sets
            // isNeedShowAd and relies on the pending load.
            return;
        }

        isLoadingAd = true;

        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(context, Const.ADMOB_SPLASH, request, new AppOpenAd.AppOpenAdLoadCallback() {

            @Override
            public void onAdLoaded(AppOpenAd ad) {
                // The ad is cached before notifying, so a listener that calls showAd at this point
                // finds it available.
                appOpenAd = ad;
                isLoadingAd = false;

                // 广告加载成功，调用回调
                if (adStatusListener != null) {
                    adStatusListener.onAdLoaded();
                }
                AdHelper.emitAdEvent(adStatusListener,"load_success","admob","splash","",ad.getAdUnitId(),null,
                        "","","","");


                // When no adapter response is present, revenue is attributed to "AdMob Network".
                appOpenAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(@NonNull AdValue adValue) {

                        ResponseInfo responseInfo = appOpenAd.getResponseInfo();
                        AdapterResponseInfo adapterResponseInfo = responseInfo.getLoadedAdapterResponseInfo();
                        String unitId = appOpenAd.getAdUnitId();
                        if(adapterResponseInfo!=null){
                            AdHelper.SendAdmobRevenueInfo("AppOpen",unitId,adValue,adapterResponseInfo.getAdSourceName());
                        }else{
                            AdHelper.SendAdmobRevenueInfo("AppOpen",unitId,adValue,"AdMob Network");
                        }
                    }
                });

                if(isNeedShowAd){
                    isNeedShowAd = false;
                    // Shows on whatever activity AdHelper currently holds; if that reference is
                    // gone, the ad stays cached for a later showAd.
                    WeakReference<Activity> activityWeakReference = AdHelper.getCurrentActivityWeakReference();
                    if(activityWeakReference!=null&& activityWeakReference.get()!=null){
                        showAdIfAvailable(activityWeakReference.get());
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(LOG_TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
                isLoadingAd = false;
                // 广告加载失败，调用回调
                if (adStatusListener != null) {
                    adStatusListener.onAdError();
                }
                // No ad object exists on failure, so the configured unit ID is reported instead.
                AdHelper.emitAdEvent(adStatusListener,"error","admob","splash","",Const.ADMOB_SPLASH,null,
                        String.valueOf(loadAdError.getCode()),loadAdError.getMessage(),"","");

            }
        });
    }

    /**
     * 判断广告是否已经加载好
     *
     * @return 广告是否已经加载好
     */
    private boolean isAdAvailable() {
        return appOpenAd != null;
    }

    /**
     * 展示广告
     * 仅在可用时展示
     *
     * @param activity 展示广告的Activity
     */
    private void showAdIfAvailable(final Activity activity) {
        // Prevents a second show while one is on screen or already posted to the UI thread.
        if (isShowingAd) {
            Log.d(LOG_TAG, "The app open ad is already showing.");
            return;
        }

        if (!isAdAvailable()) {
            return;
        }

        Log.d(LOG_TAG, "Will show ad.");

        // The callback is attached before show so that dismissal or failure can reset state.
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Clearing the ad makes isAdAvailable false, so the next showAd or loadAd requests
                // a new one.
                appOpenAd = null;
                isShowingAd = false;

                // 广告关闭，调用回调
                if (adStatusListener != null) {
                    adStatusListener.onAdClose();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // The unit ID is captured before the field is cleared, for the error event.
                String unitId = appOpenAd!=null?appOpenAd.getAdUnitId():"";
                appOpenAd = null;
                isShowingAd = false;

                // 广告展示失败，调用回调
                if (adStatusListener != null) {
                    adStatusListener.onAdError();
                }
                AdHelper.emitAdEvent(adStatusListener,"error","admob","splash","",unitId,null,
                         String.valueOf(adError.getCode()),adError.getMessage(),"","");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Log.d(LOG_TAG, "onAdShowedFullScreenContent.");

                // 广告展示成功，调用回调
                if (adStatusListener != null) {
                    adStatusListener.onAdShow();
                }

                ResponseInfo responseInfo = appOpenAd.getResponseInfo();
                AdapterResponseInfo adapterResponseInfo = responseInfo.getLoadedAdapterResponseInfo();
                if(adapterResponseInfo!=null){
                    String adsource = adapterResponseInfo.getAdSourceName();
                }
            }
        });

        // Set before posting to the UI thread, so a call arriving before the post runs is
        // rejected.
        isShowingAd = true;
        activity.runOnUiThread(()->{
            appOpenAd.show(activity);
        });

    }

    /**
     * 展示广告接口
     *
     * @param adStatusListener 广告加载状态回调
     * @param activity         展示广告的Activity
     */
    public void showAd(AdStatusListener adStatusListener, Activity activity) {
        // Replaces the listener on each call; the latest caller receives every later callback,
        // including those from an in-flight load.
        this.adStatusListener = adStatusListener;
        // 如果广告已经加载，展示广告
        isNeedShowAd = true;
        if (isAdAvailable()) {
            showAdIfAvailable(activity);
            // Cleared after a direct show so a later unrelated load does not show the ad again.
            isNeedShowAd = false;
        } else {
            // 否则加载广告
            loadAd(activity);
        }
    }
}
