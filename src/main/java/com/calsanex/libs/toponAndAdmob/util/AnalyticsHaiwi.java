/*
 * Reports ad impressions, revenue and clicks to Firebase Analytics, and forwards each revenue
 * amount to a helper class reached only by reflection. Callers use the shared instance from
 * getInstance, and initContenx must run before any reporting method so the context and the
 * preferences file are set. The AdMob AdValue path and the ATAdInfo path build the same parameter
 * bundle and may drop the two Firebase impression events depending on
 * Const.ADMOB_FIREBASE_RELATION. Both paths add into one cached total and then forward the amount.
 * The click and show methods send one-time events whose sent flags are kept by PersistenceData.
 */
package com.calsanex.libs.toponAndAdmob.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdValue;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.anythink.core.api.ATAdInfo;
import com.calsanex.libs.toponAndAdmob.data.Const;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsHaiwi {
    private Context context;
    /**
     * Holds the running revenue total that both revenue methods add into; set by initContenx.
     */
    private SharedPreferences taichiPref;
    private SharedPreferences.Editor taichiSharedPreferencesEditor;
    private static AnalyticsHaiwi instance;
    /**
     * Read once in the constructor, so a process that starts on the first-open day keeps reporting
     * a new user until it ends, even past midnight.
     */
    boolean isNewUser = false;
    /**
     * Limits yywlFirstAdType to the first show seen by this instance, which for the shared
     * instance means once per process run.
     */
    boolean isSend = false;

    /**
     * Loads className, looks up a public method with exactly paramTypes, builds a fresh instance
     * through its no-arg constructor on every call, and invokes the method on it. Any failure,
     * including an exception thrown by the method itself, is logged and gives null, so a caller
     * cannot tell a failure from a void result.
     */
    public static Object call(String className, String methodName, Class<?>[] paramTypes, Object... args) {
        Object obj = null;
        try {
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getMethod(methodName, paramTypes);
            Object newInstance = clazz.newInstance();
            obj = method.invoke(newInstance, args);
        } catch (Exception e) {
            Log.d("ReflectionCall", "ERR: className :" + className+ " m:" +methodName );
        }
        return obj;
    }

    /**
     * double.class matches the primitive parameter, and invoke unboxes the boxed amount into it;
     * if the helper class is absent, only a log line results.
     */
    public static  void SingularRevenue(String adPlatform,String currency, double amount, String adUnitName, String adSource, String adFormat) {
        call("com.calsanex.libs.singular.SingularHelper", "adRevenue", new Class[]{ String.class, String.class, double.class, String.class, String.class, String.class }, adPlatform,currency, amount, adUnitName, adSource, adFormat);
    }
    public AnalyticsHaiwi(){
        // Needs PersistenceData.setContext to have run, because this reads the stored first-open
        // time through LocalStorageHelp; on the very first run it stores the current time, so the
        // user counts as new.
        isNewUser = PersistenceData.getInstance().isNewUserWithTime();
    }

    public static synchronized AnalyticsHaiwi getInstance() {
        if (instance == null) {
            instance = new AnalyticsHaiwi();
        }
        return instance;
    }

    /**
     * Must be called before any reporting method; otherwise the revenue methods throw on the null
     * preferences inside their try blocks and only log it.
     */
    public void initContenx(Context context) {
        this.context = context;
        // The file and the key inside it share the same name.
        taichiPref = context.getApplicationContext().getSharedPreferences("TaichiTroasCache",Context.MODE_PRIVATE);
        taichiSharedPreferencesEditor = taichiPref.edit();
    }

    public String formatAdInfo(String formatName, String adUnitId, AdValue adValue) {
        // Casting to double before dividing keeps the fraction. Example: 1234567 micros gives
        // 1.234567, printed as $1.2345670 with the label padded to 25 characters.
        double ad_revenue = (double) adValue.getValueMicros() / 1000000;
        // 格式化输出信息
        StringBuilder buffer = new StringBuilder();
        buffer.append(String.format("%s%n", "========== AD INFORMATION AdMob ==========" ));
        buffer.append(String.format("%-25s: %s%n", "Ad Unit Id", adUnitId));
        buffer.append(String.format("%-25s: %s%n", "Ad Format", formatName));
        buffer.append(String.format("%-25s: $%.7f%n", "Revenue", ad_revenue));
        buffer.append(String.format("%-25s: %s%n", "Currency", adValue.getCurrencyCode()));
        buffer.append("==================================== ");
        return buffer.toString();
    }

    /**
     * ADMOB_FIREBASE_RELATION 为 1 时不上报 AdMob 的 ad_impression / Ad_Impression_Revenue 事件。
     */
    private static boolean shouldSkipAdMobFirebaseAdRevenue() {
        return Const.ADMOB_FIREBASE_RELATION == 1;
    }

    /**
     * Returns true only when the flag is 1 and info is present; the firm id is checked first, then
     * the name. Example: " Google Ads " trims and lowercases to "google ads", which contains
     * "google", so true. A null name with another firm id gives false.
     */
    private static boolean shouldSkipTopOnFirebaseAdRevenue(ATAdInfo topOnAdInfo) {
        if (Const.ADMOB_FIREBASE_RELATION != 1 || topOnAdInfo == null) {
            return false;
        }
        // network firm id 2 为 AdMob
        if (topOnAdInfo.getNetworkFirmId() == 2) {
            return true;
        }
        String networkName = topOnAdInfo.getNetworkName();
        if (networkName == null) {
            return false;
        }
        String normalized = networkName.trim().toLowerCase();
        return normalized.contains("admob") || normalized.contains("google");
    }

    /**
     * The skip flag removes only the two Firebase impression events; the cached total and the
     * reflected forward run in every case. Any exception is logged, and the steps after it are not
     * run.
     */
    public void onAdShow(String formatName, String adUnitId, AdValue value, String adSource) {
        try {
            double ad_revenue = (double) value.getValueMicros() / 1000000;
            String currencyCode = value.getCurrencyCode();
            Bundle params = new Bundle();
            params.putString("ad_platform", "admob");
            params.putString("ad_source", adSource);
            params.putString("ad_format", formatName);
            params.putString("ad_unit_name", adUnitId);
            params.putString("currency", currencyCode);
            params.putDouble("value", ad_revenue);

            if (!shouldSkipAdMobFirebaseAdRevenue()) {
                // 上报 Firebase ad impression
                FirebaseAnalytics.getInstance(context).logEvent("ad_impression", params);
                // 上报 Firebase 自定义 ad impression revenue
                FirebaseAnalytics.getInstance(context).logEvent("Ad_Impression_Revenue", params);
            } else {
                Log.d("SHOUJI", formatName + "  Firebase adRevenue return ");
            }

            // 累加本地 cache TROAS
            float troas = taichiPref.getFloat("TaichiTroasCache",0);
            // 累加
            troas += ad_revenue;
            // Example: cached 0.004 plus 0.007 gives 0.011, which meets 0.01, so 0.011 is logged
            // and the cache is reset to 0. Cached 0.004 plus 0.003 gives 0.007, which is stored
            // and waits for the next impression.
            if (troas >= 0.01f) {
                Bundle totalParams = new Bundle();
                totalParams.putDouble("value", troas);
                totalParams.putString("currency", currencyCode);
                // 累计达到 0.01 时上报 Firebase 自定义 Total Ads Revenue 并清零
                FirebaseAnalytics.getInstance(context).logEvent("Total_Ads_Revenue_001", totalParams);
                taichiSharedPreferencesEditor.putFloat("TaichiTroasCache",0f);
            } else {
                taichiSharedPreferencesEditor.putFloat("TaichiTroasCache",troas);
            }
            taichiSharedPreferencesEditor.commit();

            // 上报 Singular
            SingularRevenue("AdMob", currencyCode, ad_revenue, adUnitId, adSource, formatName);
        } catch (Exception e) {
            Log.e("Adlogic","onAdShow: ",e);
        }
    }

    /**
     * TopOn ad revenue to Firebase and Singular. The ad unit name prefers the network placement id,
     * then the TopOn placement id, then the placement id.
     */
    public void onTopOnAdRevenue(ATAdInfo topOnAdInfo, String fallbackFormatName, String debugTag) {
        // A null info or a null publisher revenue returns before anything is sent or added to the
        // cached total.
        if (topOnAdInfo == null) {
            return;
        }
        try {
            Double revenueValue = topOnAdInfo.getPublisherRevenue();
            if (revenueValue == null) {
                return;
            }
            double ad_revenue = revenueValue;
            String currencyCode = safeString(topOnAdInfo.getCurrency(), "USD");
            String formatName = safeString(topOnAdInfo.getTopOnAdFormat(), fallbackFormatName);
            // Fallbacks: the currency defaults to USD, the format comes from the caller, and the
            // source falls back to the firm id as text.
            String adSource = safeString(topOnAdInfo.getNetworkName(), String.valueOf(topOnAdInfo.getNetworkFirmId()));
            String adUnitId = safeString(topOnAdInfo.getNetworkPlacementId(), topOnAdInfo.getTopOnPlacementId());
            // Example: the network placement id is null and the other placement id is empty, so
            // safeString returns the empty fallback and getPlacementId is tried; if that is also
            // missing, the unit name stays empty.
            if (adUnitId.length() == 0) {
                adUnitId = safeString(topOnAdInfo.getPlacementId(), "");
            }

            Bundle params = new Bundle();
            params.putString("ad_platform", "topon");
            params.putString("ad_source", adSource);
            params.putString("ad_format", formatName);
            params.putString("ad_unit_name", adUnitId);
            params.putString("currency", currencyCode);
            params.putDouble("value", ad_revenue);

            // Unlike the AdMob path, the skip here depends on which network served this
            // impression.
            if (!shouldSkipTopOnFirebaseAdRevenue(topOnAdInfo)) {
                FirebaseAnalytics.getInstance(context).logEvent("ad_impression", params);
                FirebaseAnalytics.getInstance(context).logEvent("Ad_Impression_Revenue", params);
            } else {
                Log.d("SHOUJI", formatName + " TopOn AdMob Firebase adRevenue return ");
            }

            float troas = taichiPref.getFloat("TaichiTroasCache", 0);
            troas += ad_revenue;
            if (troas >= 0.01f) {
                Bundle totalParams = new Bundle();
                totalParams.putDouble("value", troas);
                totalParams.putString("currency", currencyCode);
                FirebaseAnalytics.getInstance(context).logEvent("Total_Ads_Revenue_001", totalParams);
                taichiSharedPreferencesEditor.putFloat("TaichiTroasCache", 0f);
            } else {
                taichiSharedPreferencesEditor.putFloat("TaichiTroasCache", troas);
            }
            taichiSharedPreferencesEditor.commit();

            SingularRevenue("TopOn", currencyCode, ad_revenue, adUnitId, adSource, formatName);
        } catch (Exception e) {
            Log.e("Adlogic", "onTopOnAdRevenue: ", e);
        }
    }

    /**
     * Treats null and empty alike, and a null fallback becomes empty, so the result is never null.
     */
    private static String safeString(String value, String fallback) {
        if (value == null || value.length() == 0) {
            return fallback == null ? "" : fallback;
        }
        return value;
    }

    public void AdClick(Object target) {}
    /**
     * Sends click_ad at most once per install, and only if this instance saw a new user; the
     * stored flag blocks further sends across restarts.
     */
    public void AdClick(String adType) {
        if (isNewUser && PersistenceData.getInstance().isAllowSendFirstClickAdEvent()) {
            Bundle params = new Bundle();
            params.putString("adType", adType);
            FirebaseAnalytics.getInstance(context).logEvent("click_ad", params);
            PersistenceData.getInstance().savaeFirstClickAdFlag();
        }
    }
    /**
     * Sends two independent one-time events: yywlFirstAdType once per instance through isSend, and
     * first_ad once per install for new users through the stored flag.
     */
    public void onAdShow(String adType) {
        if (!isSend){
            isSend = true;
            // 本次运行首次展示广告时上报一次
            Bundle params = new Bundle();
            params.putString("yywlFirstAdType", adType);
            FirebaseAnalytics.getInstance(context).logEvent("yywlFirstAdType", params);
        }
        if (isNewUser && PersistenceData.getInstance().isAllowSendFirstShowAdEvent()) {
            Bundle params = new Bundle();
            params.putString("AdType", adType);
            FirebaseAnalytics.getInstance(context).logEvent("first_ad", params);
            PersistenceData.getInstance().savaeFirstShowAdFlag();
        }
    }

    /**
     * Only the three keys match, and the match is exact and case-sensitive. An unrecognised type
     * sends nothing but still sets the shown flag. An interstitial from a new user also sends
     * first_chap once per install, before the per-type event.
     */
    public void AdShow(String adType, String gameName) {
        final Map<String, String> adEventNames = new HashMap<String, String>() {{
            put("banner", "adyywl_banner");
            put("video", "adyywl_video");
            put("interstitial", "adyywl_in");
        }};

        if (adEventNames.containsKey(adType)) {
            if (isNewUser && "interstitial".equals(adType)){
                if (PersistenceData.getInstance().isAllowSendFirstShowChapEvent()) {
                    Bundle params = new Bundle();
                    params.putString("gameName", gameName);
                    FirebaseAnalytics.getInstance(context).logEvent("first_chap", params);
                    PersistenceData.getInstance().savaeFirstShowChapFlag();
                }
            }
            String eventName = adEventNames.get(adType);
            Bundle params = new Bundle();
            params.putString("gameName", gameName);
            FirebaseAnalytics.getInstance(context).logEvent(eventName, params);
        }
        //保存广告展示标识
        PersistenceData.getInstance().saveAdShowFlag();
    }
}
