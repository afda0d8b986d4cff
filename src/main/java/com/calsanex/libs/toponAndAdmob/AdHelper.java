/*
 * Acts as the static entry point that wires two ad SDKs, TopOn (ATSDK) and AdMob (MobileAds), into
 * one app and reports their lifecycle and revenue to listeners. Callers run init once, which
 * brings up both SDKs and completes a one-shot handler only after both have finished. preLoad then
 * warms the banner, app-open, native, interstitial and rewarded managers, and the show methods
 * emit a "load" event before delegating to those managers. Paid events from either SDK are turned
 * into AdEventPayload objects via emitAdEvent, and AdMob revenue also goes to the analytics helper
 * and Pangle. Lifecycle callbacks record the current activity, which the splash path and addAdTag
 * depend on.
 */
package com.calsanex.libs.toponAndAdmob;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.debug.api.ATDebuggerUITest;
import com.tiktok.TikTokBusinessSdk;
import com.calsanex.libs.toponAndAdmob.data.AdIdUtils;
import com.calsanex.libs.toponAndAdmob.data.Const;
import com.calsanex.libs.toponAndAdmob.google.AppOpenAdManager;
import com.calsanex.libs.toponAndAdmob.google.GoogleAdmobNativeAdToInterstitialAd;
import com.calsanex.libs.toponAndAdmob.topon.ToponInterstitialAd;
import com.calsanex.libs.toponAndAdmob.util.AnalyticsHaiwi;
import com.calsanex.libs.toponAndAdmob.util.PersistenceData;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.ifc.AdEventPayload;
import wendu.dsbridge.ifc.AdStatusListener;

public class AdHelper {
    public static boolean IS_SINGULAR_INITED = true;
    public static final String TAG = "Adlogic-ToponAdmob";
    public static final String SDK_TOPON = "topon";
    public static final String SDK_ADMOB = "admob";
    /**
     * Set after TopOn init is attempted, even when it threw, so a failure cannot block
     * maybeCompleteInit; admobInited is set only inside the AdMob completion callback.
     */
    private static boolean topOnInited;
    private static boolean admobInited;
    /**
     * One-shot handler from init; maybeCompleteInit nulls it after firing, so it is completed at
     * most once per init call.
     */
    private static CompletionHandler<String> initHandler;
    private static CompletionHandler<String> adMobInfoAnalyze;
    /**
     * Global listener for init, preload and revenue events; per-call listeners passed to the show
     * methods are separate.
     */
    private static AdStatusListener adEventListener;
    private static AppOpenAdManager admobOpenAdManager;
    /**
     * Public and static, so any code may replace it; null until an activity is created or resumed
     * after initTikTokBusinessSdk registers the callbacks.
     */
    public static WeakReference<Activity> currentActivityWeakReference = null;


    public static void SingularInited() {
        IS_SINGULAR_INITED = true;
    }

    public static void registerAdmobInfoAnalyzeHandler(CompletionHandler<String> handler) {
        adMobInfoAnalyze = handler;
    }

    public static void setAdEventListener(AdStatusListener listener) {
        adEventListener = listener;
    }

    public static void setBannerRefreshInterval(int intervalSeconds) {
        // Negative intervals are clamped, so -5 becomes 0 before reaching the banner manager.
        BannerManager.getInstace().setBannerRefreshInterval(Math.max(0, intervalSeconds));
    }

    /**
     * Renders revenue without scientific notation and without trailing zeros; NaN or infinity
     * gives "" and both 0.0 and -0.0 give "0".
     */
    private static String formatRevenue(double revenueValue) {
        if (Double.isNaN(revenueValue) || Double.isInfinite(revenueValue)) return "";
        if (revenueValue == 0) return "0";
        // Ten fixed decimals, then trimming: 0.00012 becomes "0.0001200000", then "0.00012"; 5.0
        // becomes "5.0000000000", then "5.", then "5". Digits past the tenth decimal are rounded
        // away.
        String raw = String.format(Locale.US, "%.10f", revenueValue);
        raw = raw.replaceAll("0+$", "");
        raw = raw.replaceAll("\\.$", "");
        return raw;
    }

    /**
     * Builds an ad event payload and passes it to the listener.
     *
     * @apiNote Revenue is only set on the payload when a value is given.
     * @apiNote SDK source is "topon" or "admob".
     */
    public static void emitAdEvent(
            AdStatusListener listener,
            String event,
            String sdk,
            String adType,
            String adNetwork,
            String adPlacementId,
            @Nullable Double revenueValue,
            String errorCode,
            String errorMsg,
            String scene,
            String raw
    ) {
        // A null listener makes the whole event a no-op, so callers can pass an unset listener
        // freely.
        if (listener == null) return;
        AdEventPayload payload = new AdEventPayload()
                .setEvent(event)
                .setSdk(sdk)
                .setAdType(adType)
                .setChannel(adNetwork)
                .setAdUnitId(adPlacementId)
                .setErrorCode(errorCode)
                .setErrorMsg(errorMsg)
                .setScene(scene)
                .setRaw(raw);

        if (revenueValue != null) {
            payload.setRevenueUsd(formatRevenue(revenueValue));
        }
        listener.onAdEvent(payload);
    }

    private static void emitGlobalEvent(String event, String sdk, String adType, String raw) {
        // Global events carry only event, SDK, type and raw text; every other field is an empty
        // string and revenue is left unset.
        emitAdEvent(adEventListener, event, sdk, adType, "", "", null, "", "", "", raw);
    }

    /**
     * Checks run in a fixed order, so the first match wins: "REWARDED_INTERSTITIAL" maps to
     * "interstitial" and "native_banner" to "banner". Unrecognised or null formats give "".
     */
    private static String mapFormatToAdType(String adFormat) {
        if (adFormat == null) return "";
        String normalized = adFormat.trim().toLowerCase(Locale.US);
        if (normalized.contains("banner")) return "banner";
        if (normalized.contains("interstitial")) return "interstitial";
        if (normalized.contains("reward")) return "rewarded";
        if (normalized.contains("appopen") || normalized.contains("app_open") || normalized.contains("splash")) {
            return "splash";
        }
        if (normalized.contains("native")) return "native";
        return "";
    }

    /**
     * 发送admob广告收益信息
     */
    public static void SendAdmobRevenueInfo(String adFormat, String adUnitId, AdValue adValue, String network) {
        // Micros to currency units: 1500 micros gives 0.0015.
        double revenue = adValue.getValueMicros() / 1000000.0;
        if (adMobInfoAnalyze != null) {
            // String concatenation uses Double.toString, so small values appear in scientific
            // form, such as 50 micros as "5.0E-5", unlike the payload, which uses formatRevenue.
            adMobInfoAnalyze.complete("2#" + revenue + "#" + adFormat + "#" + network);
        }
        String adType = mapFormatToAdType(adFormat);
        // Native and unrecognised formats are not sent to the event listener, but they still reach
        // analytics and Pangle below.
        if (!"".equals(adType) && !"native".equals(adType)) {
            emitAdEvent(
                    adEventListener,
                    "show",
                    SDK_ADMOB,
                    adType,
                    network,
                    adUnitId,
                    revenue,
                    "",
                    "",
                    "",
                    "paid_event"
            );
        }
        AnalyticsHaiwi.getInstance().onAdShow(adFormat, adUnitId, adValue, network);

        // If any put throws, the remaining keys are skipped and the partly filled object is still
        // logged and sent. The key "country_code" holds the currency code from AdValue.
        JSONObject revenueJson = new JSONObject();
        try {
            revenueJson.put("revenue", revenue);
            revenueJson.put("country_code", adValue.getCurrencyCode());
            revenueJson.put("network_name", network);
            revenueJson.put("ad_unit_id", adUnitId);
            revenueJson.put("ad_format", adFormat);
            revenueJson.put("placement", adUnitId);
            revenueJson.put("network_placement", "");
            revenueJson.put("device_ad_mediation_platform", "admob_sdk");
        } catch (JSONException e) {
        }


        Log.i("PAGSdk", "onAdRevenuePaid: " + revenueJson);
        // 上传广告收益至Pangle平台
        PAGSdk.setAdRevenue(revenueJson);
    }

    /**
     * 发送TopOn广告收益信息
     */
    public static void SendTopOnRevenueInfo(ATAdInfo entity, String adFormat, String scene) {
        // A null entity skips analytics as well as the event.
        if (entity == null) return;
        AnalyticsHaiwi.getInstance().onTopOnAdRevenue(entity, adFormat, scene);
        Double revenue = entity.getPublisherRevenue();
        // Each field prefers the value reported by the SDK and falls back to the firm id, the
        // TopOn placement id, or the caller's format.
        String network = entity.getNetworkName() != null ? entity.getNetworkName() : String.valueOf(entity.getNetworkFirmId());
        String placementId = entity.getNetworkPlacementId() != null ? entity.getNetworkPlacementId() : entity.getTopOnPlacementId();
        String format = entity.getTopOnAdFormat() != null ? entity.getTopOnAdFormat() : adFormat;
        emitAdEvent(
                adEventListener,
                "show",
                SDK_TOPON,
                mapFormatToAdType(format),
                network,
                placementId,
                revenue,
                "",
                "",
                scene,
                "paid_event"
        );
    }

    public static void initSdk(Context context) {
        // Uses the application context and passes no completion handler, so maybeCompleteInit
        // never fires anything for this path.
        init((Application) context.getApplicationContext(), null, 0, false);
    }

    /**
     * 初始化广告SDK
     */
    public static void init(Application application, CompletionHandler<String> initHandler, int reserved1, boolean reserved2) {
        // 持久化数据上下文
        PersistenceData.getInstance().setContext(application);
        // 分析工具上下文
        AnalyticsHaiwi.getInstance().initContenx(application);
        // 记录handler
        AdHelper.initHandler = initHandler;
        // 初始化TopOn广告SDK
        initTopOnSdk(application);
        // 初始化Admob广告SDK
        initAdMobSdk(application);
    }

    /**
     * TopOn init is synchronous, so by the time initAdMobSdk runs topOnInited is already true and
     * only the AdMob callback gates completion.
     */
    private static void initTopOnSdk(Application application) {
        if (topOnInited) {
            // A repeat init still gives a new handler a chance to complete when both SDKs are
            // already up.
            maybeCompleteInit();
            return;
        }
        try {
            Log.d(TAG, "init TopOn sdk");
            emitGlobalEvent("init", SDK_TOPON, "", "");
            ATSDK.init(application, Const.TOPON_APP_ID, Const.TOPON_APP_KEY);
            topOnInited = true;
            emitGlobalEvent("init_success", SDK_TOPON, "", "");
        } catch (Throwable t) {
            Log.e(TAG, "initTopOnSdk error", t);
            // The exception message, which may be null, travels in the raw field of the error
            // event.
            emitGlobalEvent("error", SDK_TOPON, "", t.getMessage());
            topOnInited = true; // 内部封装，避免重复初始化影响
        }
        maybeCompleteInit();
    }

    /**
     * The flag is set only in the callback, so a second init before AdMob finishes calls
     * MobileAds.initialize again.
     */
    private static void initAdMobSdk(Application application) {
        if (admobInited) {
            maybeCompleteInit();
            return;
        }
        Log.d(TAG, "init AdMob sdk");
        emitGlobalEvent("init", SDK_ADMOB, "", "");
        MobileAds.initialize(application, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                Log.d(TAG, "AdMob onInitializationComplete: " + initializationStatus.getAdapterStatusMap());
                admobInited = true;
                // The app-open manager is first created here unless preLoad created it earlier;
                // showSplashAd does nothing while it is null.
                admobOpenAdManager = new AppOpenAdManager(application);
                emitGlobalEvent("init_success", SDK_ADMOB, "", "");
                maybeCompleteInit();
            }
        });
    }

    /**
     * Fires only when both flags are true and a handler is pending; nulling it afterwards stops
     * the second SDK's completion from firing it again.
     */
    private static void maybeCompleteInit() {
        if (topOnInited && admobInited && initHandler != null) {
            initHandler.complete("adSdkType_ToponAndAdmob");
            initHandler = null;
        }
    }

    public static void getAdIdInfo(Application application, CompletionHandler<String> handler) {
        AdIdUtils.init(application, handler);
    }

    // 提前加载广告-预加载
    public static void preLoad(Activity activity) {
        // An invalid activity reports a preload event with raw "activity_invalid" for both SDKs
        // and loads nothing.
        if (activity == null || activity.isFinishing()) {
            emitGlobalEvent("preload", SDK_TOPON, "", "activity_invalid");
            emitGlobalEvent("preload", SDK_ADMOB, "", "activity_invalid");
            return;
        }

        // ======================== Admob广告预加载 ========================
        // 1. 预加载Banner广告
        emitGlobalEvent("preload", SDK_ADMOB, "banner", "");
        BannerManager.getInstace().preLoadBanner(activity);
        // 2. 预加载开屏广告
        emitGlobalEvent("preload", SDK_ADMOB, "splash", "");
        // When no manager exists yet, a new one is created here instead of calling loadAd; loadAd
        // runs only on an existing instance.
        if (admobOpenAdManager == null) {
            admobOpenAdManager = new AppOpenAdManager(activity.getApplicationContext());
        } else {
            admobOpenAdManager.loadAd(activity);
        }
        // 3. 预加载原生插屏广告
        emitGlobalEvent("preload", SDK_ADMOB, "native", "");
        GoogleAdmobNativeAdToInterstitialAd.preload(activity);

        // ======================== TopOn广告预加载 ========================
        // 4. 预加载全屏广告（插屏广告）
        emitGlobalEvent("preload", SDK_TOPON, "interstitial", "");
        ToponInterstitialAd.preload(activity);
        // 5. 预加载激励视频广告
        emitGlobalEvent("preload", SDK_TOPON, "rewarded", "");
        // The activity must be set before preloadAd, since the manager is a singleton shared
        // across calls.
        RewardVideoAdManager.getInstance().setActivity(activity);
        RewardVideoAdManager.getInstance().preloadAd();
    }

    public static void showFullNativeAd(Activity activity, AdStatusListener adStatusListener, Integer colorType) {
        // The "load" event goes to the caller's listener before the native ad is requested,
        // whatever the outcome of that request.
        emitAdEvent(adStatusListener, "load", SDK_ADMOB, "native", "", "YOUR_ADMOB_NATIVE_AD_UNIT_ID", null, "", "", "", "");
        GoogleAdmobNativeAdToInterstitialAd.showNativeAd(activity, adStatusListener, colorType);
    }


    public static void showSplashAd(AdStatusListener adStatusListener) {
        emitAdEvent(adStatusListener, "load", SDK_ADMOB, "splash", "", "YOUR_ADMOB_APP_OPEN_AD_UNIT_ID", null, "", "", "", "");

        // currentActivityWeakReference is set only by the lifecycle callbacks registered in
        // initTikTokBusinessSdk. Without that call, or with no created activity, the splash is
        // silently skipped after the "load" event.
        Activity activity = null;
        if (currentActivityWeakReference != null) {
            activity = currentActivityWeakReference.get();
        }

        // Also skipped while admobOpenAdManager is null, that is, before AdMob init completes and
        // before any preLoad.
        if (admobOpenAdManager != null && activity != null) {
            admobOpenAdManager.showAd(adStatusListener, activity);
        }
    }

    public static void showInterstitialAd(Activity activity, String placement, AdStatusListener adStatusListener) {
        // Both the channel and the SDK fields are "topon", and the caller's placement is passed as
        // the scene.
        emitAdEvent(adStatusListener, "load", SDK_TOPON, "interstitial", SDK_TOPON, Const.TOPON_INTERSTITIAL, null, "", "", placement, "");
        ToponInterstitialAd.showInterstitialAd(activity, placement, adStatusListener);
    }

    public static void showRewardVideoAd(@NonNull Activity activity,
                                         CompletionHandler<String> callbackHandler,
                                         String placement, AdStatusListener adStatusListener) {
        emitAdEvent(adStatusListener, "load", SDK_TOPON, "rewarded", SDK_TOPON, Const.TOPON_REWARDED, null, "", "", placement, "");
        // The callback handler and listener are handed to the shared rewarded manager, which uses
        // the activity passed here.
        RewardVideoAdManager.getInstance().showAd(activity, callbackHandler, placement, adStatusListener);
    }

    public static void showBannerAds(Activity activity, LinearLayout rootNode, int placementPosition, View.OnClickListener closeBtnListener, String placementName) {
        // The load event goes to the listener stored on BannerManager through setBannerListener,
        // not to a listener from the caller, so it is dropped if none is set.
        emitAdEvent(BannerManager.getInstace().statusListener, "load", SDK_ADMOB, "banner", "", "YOUR_ADMOB_BANNER_AD_UNIT_ID", null, "", "", placementName, "");
        BannerManager.getInstace().showBanner(activity, rootNode, placementPosition, closeBtnListener, placementName);
    }

    public static void setBannerListener(AdStatusListener bannerListener) {
        BannerManager.getInstace().setBannerAdStatusListener(bannerListener);
    }

    public static boolean isScreenLandscape(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Strictly wider counts as landscape, so a square display reports false.
        return displayMetrics.widthPixels > displayMetrics.heightPixels;
    }

    public static void changeBannerType(Integer type) {
    }

    /**
     * Runs on the UI thread of the current activity and does nothing if none is recorded or it has
     * been collected.
     */
    public static void addAdTag() {
        if (currentActivityWeakReference != null && currentActivityWeakReference.get() != null) {
            currentActivityWeakReference.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewGroup content = currentActivityWeakReference.get().findViewById(android.R.id.content);
                    ImageView imageView = new ImageView(currentActivityWeakReference.get());
                    // 设置广告标识图片
                    imageView.setImageResource(R.drawable.nad);

                    // Raw ints in LayoutParams are pixels, not dp; each call adds another tag view
                    // to the content root.
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(100, 30));
                    content.addView(imageView);
                }
            });
        }
    }

    public static void clear() {
        // Posted to the main looper, so the cleanup runs after this method returns and can be
        // requested from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // 1. 清理TopOn插屏广告
                ToponInterstitialAd.destroy();
                // 2. 清理TopOn激励视频广告
                RewardVideoAdManager.getInstance().destroy();
                // 3. 清理Admob Banner广告
                BannerManager.getInstace().closeBannerAd();
            }
        });
    }

    public static void hideAll() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only the banner visibility is toggled; full-screen ads are not affected.
                BannerManager.getInstace().setVisible(false);
            }
        });
    }

    public static void showAll() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BannerManager.getInstace().setVisible(true);
            }
        });
    }

    public static void openAdDebugView(Application application) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // 开启调试前：若top on未初始化则初始化sdk
                if (!topOnInited) {
                    // Initialising here can also complete a pending init handler if AdMob has
                    // already finished.
                    initTopOnSdk(application);
                }

                Log.d(TAG, "open TopOn debug view");
                ATDebuggerUITest.showDebuggerUI(application);
            }
        });
    }

    private static final Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            // Activities created before the callbacks were registered are never recorded; the
            // reference only starts tracking from registration onward.
            currentActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {

        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            // Keeps the last created or resumed activity. It is never cleared on pause or destroy, and the
            // weak reference lets a destroyed activity be collected, after which get() returns
            // null.
            currentActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {

        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {

        }
    };

    /**
     * 初始化TikTok SDK
     */
    public static void initTikTokBusinessSdk(Application application, String appId, String ttAppId, String secret) {
        // Registration comes first so that activities created during or after TikTok setup are
        // tracked for showSplashAd and addAdTag.
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

        TikTokBusinessSdk.TTConfig ttConfig = new TikTokBusinessSdk.TTConfig(application)
                .setAppId(appId)
                .enableAutoIapTrack()
                .setTTAppId(ttAppId);
        // The SDK is initialised with the app id and TikTok app id only; tracking then starts
        // immediately after.
        TikTokBusinessSdk.initializeSdk(ttConfig);

        TikTokBusinessSdk.startTrack();
    }

    public static WeakReference<Activity> getCurrentActivityWeakReference() {
        // May return null before any activity has been recorded, and get() on the result may
        // return null once that activity is collected.
        return currentActivityWeakReference;
    }
}
