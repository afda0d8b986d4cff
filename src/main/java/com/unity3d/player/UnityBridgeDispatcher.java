/*
 * Routes named requests from the Unity side to native Android work: ad display and ad flags,
 * analytics events, browser and store launches, device and app queries, payments, sharing and
 * saving images. The synchronous entry `call` parses the JSON arguments, switches on the method
 * name and returns a string, sending status events through UnityBridgeCallback along the way.
 * callV, callS, callI and callZ reuse `call` and coerce its result to the wanted type.
 * callJavaMethodNeedCallback handles requests whose answer comes later: it records the callback id
 * with its method in PENDING_CALLBACKS, starts the work, and answers through emitCallback, which
 * looks the id up and drops it after sending. Many branches read the activity from the weak
 * reference stored by Init rather than from the activity argument, so Init has to be called before
 * them.
 */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calsanex.common.Config;
import com.calsanex.common.ad.AdSdkInterfaceManager;
import com.calsanex.common.model.DataManager;
import com.calsanex.common.model.RechargeData;
import com.calsanex.common.net.HttpUtils;
import com.calsanex.common.net.NetworkUtil;
import com.calsanex.common.operation.Global;
import com.calsanex.common.operation.GlobalWorkThreadManager;
import com.calsanex.common.ui.UIHelper;
import com.calsanex.common.utils.ReflectionCallUtil;
import com.calsanex.common.utils.UUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import wendu.dsbridge.CompletionHandler;

/**
 * 直接调用分发入口。
 */
public final class UnityBridgeDispatcher {

    /**
     * Delay, in milliseconds, applied to reward-ad close events and reward-ad callback results so
     * they are sent 250 ms after the ad SDK reports completion instead of immediately.
     */
    private static final long AD_UNITY_RETURN_DELAY_MS = 250L;
    private static final String TAG = "UnityBridge";
    /**
     * Weak, so this static field does not keep the activity alive; get() returns null once the
     * activity has been collected, and the field itself stays null until Init runs.
     */
    private static WeakReference<CustomUnityPlayerActivity> mActivityWeakReference = null;
    // callback id -> method name still waiting for its result
    private static final ConcurrentHashMap<Integer, String> PENDING_CALLBACKS = new ConcurrentHashMap<>();

    /**
     * Only static members exist here, so no instance is ever created.
     */
    private UnityBridgeDispatcher() {
    }

    /**
     * Stores the activity that most dispatch branches use; a second call replaces the earlier
     * reference.
     */
    public static void Init(CustomUnityPlayerActivity activity){
        mActivityWeakReference = new WeakReference<CustomUnityPlayerActivity>(activity);
    }

    /**
     * Returns one of three kinds of string: a plain value such as "1" or a JSON text, a result
     * built by buildCallResult, or "" for branches that only trigger work. Failures use fixed
     * codes, each also sent as a bridge_error event: -1001 for a null activity, -1002 for an empty
     * method, -1003 for an unknown method and -1099 for any exception thrown inside the switch.
     */
    public static String call(Activity activity, String method, String jsonData) {
        if (activity == null) {
            UnityBridgeCallback.sendEvent("bridge_error", -1001, "activity_is_null", "{}");
            return UnityBridgeCallback.buildCallResult(method, -1001, "activity_is_null", new JSONObject());
        }
        if (TextUtils.isEmpty(method)) {
            UnityBridgeCallback.sendEvent("bridge_error", -1002, "method_is_empty", "{}");
            return UnityBridgeCallback.buildCallResult("", -1002, "method_is_empty", new JSONObject());
        }

        try {
            // An empty argument string becomes "{}", so args is an empty object and lookups such
            // as getString("url") return null rather than failing at parse time.
            JSONObject args = JSONObject.parseObject(jsonData.isEmpty() ? "{}" : jsonData);
            AdSdkInterfaceManager adSdk = AdSdkInterfaceManager.getInstance();

            // Matching is on the exact method string; cases that break fall through to the final
            // return of "", while query cases return their value directly.
            switch (method){
                // Accepted but does nothing, so the caller gets "".
                case "setUserInfo":
                    break;
                case "updateGameSceneName":
                    // Without a "value" key nothing is stored and no scene change is announced.
                    if (args.containsKey("value")){
                        String gameScene = args.getString("value");
                        if(gameScene.isEmpty()){
                            Log.e(TAG,  "call updateGameSceneName " + " ATGS ERR!");
                            break;
                        }
                        // Scene names that count as a shop; matching is exact and case sensitive.
                        List<String> shopList = Arrays.asList("shop", "dajianMall", "mall", "buildStore", "new_shop");
                        DataManager.getInstance().set("CURRENT_SCENE_NAME", gameScene);
                        // For example "mall" stores IS_SHOP_SCENE as 1, while any other name such
                        // as "battle" stores 0.
                        int isShop = shopList.contains(gameScene) ? 1 : 0;
                        DataManager.getInstance().set("IS_SHOP_SCENE", isShop);
                        // runOnUiThread runs the scene-change notice at once when already on the
                        // UI thread, otherwise it is queued there; the scene name is stored before
                        // this either way.
                        mActivityWeakReference.get().runOnUiThread(()->{
                                mActivityWeakReference.get().OnGameChacngeScene(gameScene);
                        });
                    }
                    break;
                case "showWebWithUrl":
                case "openBrowser":
                    // Both method names read the same "url" argument and hand it unchanged to the
                    // browser helper.
                    String  url = args.getString("url");
                    UUtils.openInBrowser(mActivityWeakReference.get(), url);
                    break;
                case "ad.showInterstitial":
                    // The numbered log lines show how far the request got: the interstitial is
                    // only shown when both DataManager checks pass, and it is shown on the UI
                    // thread with the stored activity.
                    Log.d(TAG, "showInterstitial : 0");
                    if(!DataManager.getInstance().customAdApp())
                        break;
                    Log.d(TAG, "showInterstitial : 1");
                    if(!DataManager.getInstance().isOpenInterstitialAd())
                        break;
                    Log.d(TAG, "showInterstitial : 2");
                    mActivityWeakReference.get().runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            Log.d(TAG, "showInterstitial : 3");
                            AdSdkInterfaceManager.getInstance().showInterstitialAd(mActivityWeakReference.get());
                        }
                    });
                    break;
                case "ad.showBanner":
                    // The two nulls and the 1 are passed straight to the ad manager exactly as the
                    // other banner path does.
                    mActivityWeakReference.get().runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            AdSdkInterfaceManager.getInstance().showBannerAds(mActivityWeakReference.get(), null, null, 1);
                        }
                    });
                    break;
                case "ad.startBannerAutoRefresh":
                    // The stop flag is cleared before anything is shown; showAll runs only when
                    // isOpenBIAds is true, yet the flag is reset either way.
                    DataManager.getInstance().set("adIsStopBannerAd", 0);
                    if (DataManager.getInstance().isOpenBIAds()){
                        mActivityWeakReference.get().runOnUiThread(()->{
                            AdSdkInterfaceManager.getInstance().showAll();
                        });
                    }
                    break;
                case "ad.stopBannerAutoRefresh":
                    // The stop flag is set and every ad view is hidden, with no condition checked.
                    DataManager.getInstance().set("adIsStopBannerAd", 1);
                    mActivityWeakReference.get().runOnUiThread(()->{
                        AdSdkInterfaceManager.getInstance().hideAll();
                    });
                    break;
                case "ad.stopAd":
                    // Only writes the adIsStop flag; nothing is shown or hidden here, so the
                    // effect depends on code that reads the flag.
                    DataManager.getInstance().set("adIsStop", 1);
                    break;
                case "ad.resumeAd":
                    DataManager.getInstance().set("adIsStop", 0);
                    break;
                case "addCustomEvent":
                    // The event name comes from "key" and its parameters from the "value" object,
                    // converted to a Bundle by UUtils.jsonToBundle before being logged to Firebase
                    // Analytics.
                    String key = args.getString("key");
                    JSONObject value = args.getJSONObject("value");
                    FirebaseAnalytics.getInstance(mActivityWeakReference.get()).logEvent(key, UUtils.jsonToBundle(value));
                    break;
                case "showSubGame": {
                    String gameName = args.getString("gameName");
                    Log.d("YY_LOG", "call: showSubGame " + gameName);
                    // Reports the named sub game as shown; the name is not checked, so a missing
                    // argument passes null.
                    HttpUtils.onSubGameShow(gameName);
                    break;
                }
                case "hideSubGame":{
                    // With a gameName the named sub game is reported hidden; without one the
                    // no-argument overload is used.
                    if(args.containsKey("gameName")){
                        Log.d("YY_LOG", "call: hideSubGame " + args.getString("gameName"));
                        HttpUtils.onSubGameHide(args.getString("gameName"));
                    }else{
                        HttpUtils.onSubGameHide();
                    }
                    break;
                }
                case "ad.setPtimatyClip":
                    // The "content" argument is forwarded unchanged to UUtils.setPtimatyClip with
                    // the stored activity.
                    UUtils.setPtimatyClip(mActivityWeakReference.get(), args.getString("content"));
                    break;
                case "openNetworkSettings":
                    mActivityWeakReference.get().runOnUiThread(()->{
                        UUtils.openNetworkSettings(mActivityWeakReference.get());
                    });
                    break;
                case "openApp":
                    String packageName = args.getString("package");
                    String icon_name = args.getString("test_icon_name");
                    String to_appid = args.getString("id");
                    // openAppOrMarket returns an int that is reported as navigateType; the report
                    // is sent through commonHttpRequst with a null callback, so its response is
                    // not read.
                    int navigateType =  UUtils.openAppOrMarket(mActivityWeakReference.get(), packageName);
                    JSONObject testData = new JSONObject();
                    testData.put("acturl","/api.php?act=add_navigate_click");
                    testData.put("act", "add_navigate_click");
                    testData.put("api_version",5);
                    testData.put("navigateType",navigateType);
                    testData.put("show_type",0);
                    testData.put("test_icon_name",icon_name);
                    testData.put("to_appid",to_appid);
                    HttpUtils.commonHttpRequst(testData,null);
                    break;
                case "openAppraise":
                    // This branch alone checks that the reference exists, still holds an activity
                    // and that the activity is not finishing; otherwise it does nothing.
                    if (mActivityWeakReference != null && mActivityWeakReference.get() != null && !mActivityWeakReference.get().isFinishing())
                        mActivityWeakReference.get().runOnUiThread(()-> {
                            UUtils.googleplayAppraise(mActivityWeakReference.get());
                        });
                    break;
                case "savePictureToAlbum":
                    // No callback id is given, so the save runs in the background and its outcome
                    // is not reported to the caller.
                    savePictureToAlbumAsync(args.getString("name"), null);
                    break;
                case "APPUpdate":
                    // Both update checks run on the UI thread of the stored activity and return
                    // "".
                    mActivityWeakReference.get().runOnUiThread(() -> {
                        mActivityWeakReference.get().checkUpdate();
                    });
                    break;
                case "APPForceUpdate":
                    mActivityWeakReference.get().runOnUiThread(() -> {
                        mActivityWeakReference.get().checkForceUpdate();
                    });
                    break;
                case "ad.getSystemInfo":
                case "getSystemInfo": {
                    // Screen size comes from the default display's metrics; the result is a plain
                    // JSON object, not a buildCallResult wrapper, for example
                    // {"screenWidth":1080,"screenHeight":2400,"platform":"android",...}.
                    DisplayMetrics dm = new DisplayMetrics();
                    mActivityWeakReference.get().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    JSONObject map = new JSONObject();
                    map.put("screenWidth", dm.widthPixels);
                    map.put("screenHeight", dm.heightPixels);
                    map.put("platform", "android");
                    map.put("openid", UUtils.getAndroidTempOpenId(Global.getContext()));
                    map.put("notchWidth", UIHelper.getNotchWidth(mActivityWeakReference.get()));
                    return JSON.toJSONString(map);
                }
                case "ad.getBannerHeightPixels":
                case "getBannerHeightPixels": {
                    // The reference is typed to CustomUnityPlayerActivity, so this test is true
                    // whenever it still holds an activity and false only when get() is null, which
                    // gives "0".
                    if (mActivityWeakReference.get() instanceof CustomUnityPlayerActivity) {
                        return String.valueOf(mActivityWeakReference.get().getCurrentBottomInsetPx());
                    }
                    return "0";
                }
                case "ad.getBannerInsetInfo":
                case "getBannerInsetInfo": {
                    // heightDp is the pixel inset converted through UIHelper.px2dip and visible is
                    // true only when the inset is above zero; with no activity the inset stays 0,
                    // so visible is false.
                    JSONObject map = new JSONObject();
                    int bottomPx = 0;
                    if (mActivityWeakReference.get() instanceof CustomUnityPlayerActivity) {
                        bottomPx = mActivityWeakReference.get().getCurrentBottomInsetPx();
                    }
                    map.put("heightPx", bottomPx);
                    map.put("heightDp", UIHelper.px2dip(mActivityWeakReference.get(), bottomPx));
                    map.put("visible", bottomPx > 0);
                    return JSON.toJSONString(map);
                }
                case "isOnlineVersion":{
                    // Flags come back as "1" or "0" text, which callI turns into 1 or 0 and callZ
                    // into true or false.
                    if (!DataManager.getInstance().getBoolean("isOnlineVersion")){
                        return "0";
                    }
                    return "1";
                }
                case "ad.getIsVip":{
                    if (!DataManager.getInstance().getIsVip()){
                        return "0";
                    }
                    return "1";
                }
                case "ad.isNetworkAvailable":{
                    if (!NetworkUtil.isNetConnected(mActivityWeakReference.get())){
                        return "0";
                    }
                    return "1";
                }
                case "isAllowAppUpdate":{
                    if (!mActivityWeakReference.get().isAllowUpdate()){
                        return "0";
                    }
                    return "1";
                }
                case "getCurPlatform":{
                    // The platform name is fixed and does not depend on the device.
                    return "google";
                }
                case "getUserDataPath":{
                    // App-private files directory; savePictureToAlbumAsync reads image names
                    // relative to this same path.
                    return mActivityWeakReference.get().getFilesDir().getPath();
                }
                case "getProtocolConfig":{
                    // Fixed link table serialized to JSON; empty values are sent as empty strings.
                    Map<String, Object> map = new HashMap<>();
                    map.put("user","");
                    map.put("yinsi","http://www.privacy.example/private.html");
                    map.put("contact","");
                    return JSON.toJSONString(map);
                }
                case "getAppInfo":{
                    // appId and app_id carry the same Config value, and appVersion and version the
                    // same string, so callers reading either key name get the same data.
                    Map<String, Object> map = new HashMap<>();
                    map.put("appId",Config.YYWL_APP_ID);
                    map.put("appVersion","1.0.11");
                    map.put("isTest",false);
                    map.put("isNeigou",false);
                    map.put("app_id",Config.YYWL_APP_ID);
                    map.put("version","1.0.11");
                    map.put("room_lock_type","0");
                    map.put("app_type",1);
                    map.put("userid", UUtils.getAndroidReal(mActivityWeakReference.get()));
                    return JSON.toJSONString(map);
                }
                case "getLocalLanguage":
                    // Locale.toString uses an underscore form such as "en_US", so both method
                    // names return the same text.
                    return Locale.getDefault().toString();
                case "getLanguageTag":
                    return Locale.getDefault().toString();

                case "showRewardVideoAd": {
                    // Uses the activity argument and the adSdk captured above, not the weak
                    // reference; the call returns an ok result without waiting, and the ad's
                    // outcome reaches Unity only as later events.
                    activity.runOnUiThread(() -> adSdk.showRewardVideoAd(activity, new CompletionHandler<String>() {
                        @Override
                        public void setProgressData(String progress) {
                            JSONObject data = new JSONObject();
                            try {
                                // A null progress is sent as "" so the event data always contains
                                // the key.
                                data.put("progress", progress == null ? "" : progress);
                            } catch (Exception ignored) {
                            }
                            UnityBridgeCallback.sendEvent("ad_reward_progress", 0, "ok", data);
                        }

                        @Override
                        public void complete() {
                            // Both completion overloads send ad_reward_closed after the fixed
                            // delay; only the one-argument form adds a "result" field.
                            UnityBridgeCallback.sendEventDelayed("ad_reward_closed", 0, "ok", new JSONObject(), AD_UNITY_RETURN_DELAY_MS);
                        }

                        @Override
                        public void complete(String result) {
                            JSONObject data = new JSONObject();
                            try {
                                data.put("result", result == null ? "" : result);
                            } catch (Exception ignored) {
                            }
                            UnityBridgeCallback.sendEventDelayed("ad_reward_closed", 0, "ok", data, AD_UNITY_RETURN_DELAY_MS);
                        }
                    }));
                    // Sent without waiting for the ad to appear, so Unity learns the request was
                    // made even if the ad never shows.
                    UnityBridgeCallback.sendEvent("ad_reward_requested", 0, "ok", new JSONObject());
                    return UnityBridgeCallback.buildCallResult(method, 0, "ok", new JSONObject());
                }
                case "showBannerAds":
                case "showInterstitialAd": {
                    activity.runOnUiThread(() -> {
                        // The two method names share one case, so the name is tested again inside
                        // the UI task to pick the banner or interstitial call.
                        if ("showBannerAds".equals(method)) {
                            adSdk.showBannerAds(activity, null, null, 1);
                        } else {
                            adSdk.showInterstitialAd(activity);
                        }
                    });
                    // showBannerAds maps to ad_banner_requested and showInterstitialAd to
                    // ad_interstitial_requested.
                    String eventName = "showBannerAds".equals(method) ? "ad_banner_requested" : "ad_interstitial_requested";
                    UnityBridgeCallback.sendEvent(eventName, 0, "ok", new JSONObject());
                    return UnityBridgeCallback.buildCallResult(method, 0, "ok", new JSONObject());
                }
                case "getDeviceInfo": {
                    // The same device data is sent as a device_info event and returned as the call
                    // result.
                    JSONObject data = buildDeviceInfo();
                    UnityBridgeCallback.sendEvent("device_info", 0, "ok", data);
                    return UnityBridgeCallback.buildCallResult(method, 0, "ok", data);
                }
                case "GameStart":
                    // Removes the splash through the stored activity and reports ok.
                    mActivityWeakReference.get().removeSelfSplash();
                    return UnityBridgeCallback.buildCallResult(method, 0, "ok", new JSONObject());
                case "getCoin":
                    // The coin value is turned into text by concatenation, for example 120 becomes
                    // "120".
                    return DataManager.getInstance().getCoin() + "";
                default:{
                    // The unknown name is echoed in the data so the Unity side can tell which call
                    // failed.
                    JSONObject data = new JSONObject();
                    data.put("method", method);
                    UnityBridgeCallback.sendEvent("bridge_error", -1003, "unknown_method", data);
                    return UnityBridgeCallback.buildCallResult(method, -1003, "unknown_method", data);
                }
            }
            // Reached only by cases that break; callS then yields "", callI 0 and callZ false.
            return "";
        } catch (Exception e) {
            // Any exception thrown while parsing or inside a branch ends here as -1099; the event
            // message uses getMessage, which can be null, while the returned result carries
            // toString.
            Log.e(TAG, "Call failed. method=" + method, e);
            JSONObject data = new JSONObject();
            try {
                data.put("method", method);
                data.put("error", e.toString());
            } catch (Exception ignored) {
            }
            UnityBridgeCallback.sendEvent("bridge_error", -1099, e.getMessage(), data);
            return UnityBridgeCallback.buildCallResult(method, -1099, e.toString(), data);
        }
    }
    /**
     * The result is discarded; any events the branch sends are still delivered.
     */
    public static void callV(Activity activity, String method, String jsonData) {
        dispatchInternal(activity, method, jsonData);
    }

    public static String callS(Activity activity, String method, String jsonData) {
        // The result is unwrapped before conversion, so a JSON object holding both "code" and
        // "data" yields just its data, serialized back to text.
        return toStringValue(unwrapTypedValue(dispatchInternal(activity, method, jsonData)));
    }

    public static int callI(Activity activity, String method, String jsonData) {
        // For example "1" gives 1, "true" gives 1 and text that is not an integer gives 0.
        return toIntValue(unwrapTypedValue(dispatchInternal(activity, method, jsonData)));
    }

    public static boolean callZ(Activity activity, String method, String jsonData) {
        // For example "1" and "yes" give true, while "0" and "" give false.
        return toBoolValue(unwrapTypedValue(dispatchInternal(activity, method, jsonData)));
    }

    /**
     * Returns 0 when the request was accepted or already answered and -1 when it failed at once;
     * the real answer is delivered through emitCallback under cbId. A null activity or empty
     * method returns -1 without registering, so no callback follows.
     */
    public static int callJavaMethodNeedCallback(Activity activity, String method, String jsonData, int cbId) {
        if (activity == null || TextUtils.isEmpty(method)) {
            return -1;
        }

        // Registered before any branch runs so that answers sent synchronously below can find the
        // id; reusing a cbId overwrites the earlier method name.
        PENDING_CALLBACKS.put(cbId, method);
        JSONObject args = JSONObject.parseObject(jsonData);
        try {
            // Off the online version, or when ads are free, "1" is answered at once and no ad is
            // shown; otherwise only the one-argument completion answers, after the fixed delay.
            if ("ad.showVideoAd".equals(method)) {
                if(!DataManager.getInstance().getBoolean("isOnlineVersion")){
                    emitCallback(cbId, "1", true);
                    return 0;
                }
                if(DataManager.getInstance().isFreeAd()){
                    emitCallback(cbId, "1", true);
                    return 0;
                }
                AdSdkInterfaceManager.getInstance().showRewardVideoAd(mActivityWeakReference.get(), new CompletionHandler<String>() {
                    @Override
                    public void complete(String arg) {
                        emitCallbackDelayed(cbId, arg, true, AD_UNITY_RETURN_DELAY_MS);
                    }

                    // The no-argument completion and progress updates send nothing, so the pending
                    // id stays registered until complete(String) runs.
                    @Override
                    public void complete() {
                    }

                    @Override
                    public void setProgressData(String progress) {

                    }
                });
                return 0;
            }else if("GoogleRechargeList".equals(method)) {
                // Cached goods info answers at once; otherwise a finish handler is registered
                // before initGooglePay is called, and the answer comes after the recharge info
                // request and data generation that the handler starts.
                if(DataManager.getInstance().isHasGoogleGoodsInfo()){
                    emitCallback(cbId, DataManager.getInstance().getShopInfoNativeJson(), true);
                }else{
                    ReflectionCallUtil.registerConnectionFinishHandler(new CompletionHandler<String>() {
                        @Override
                        public void complete() {

                        }

                        @Override
                        public void setProgressData(String progress) {

                        }

                        @Override
                        public void complete(String result) {
                            HttpUtils.rechrgeInfo(new HttpUtils.HttpResponseCall() {
                                @Override
                                public void onError(Exception e) {
                                    // A failed recharge info request answers with an empty string.
                                    emitCallback(cbId, "", true);
                                }
                                @Override
                                public void onResponse(Object response) {
                                    DataManager.getInstance().generateRechargeData(new DataManager.GoogleRechargeDataListener() {
                                        @Override
                                        public void onData(List<RechargeData> respData) {
                                            if (respData != null) {
                                                JSONArray rechargeGoodsInfo = JSON.parseArray(JSON.toJSONString(respData));
                                                if (rechargeGoodsInfo != null) {
                                                    // Each CRLF pair in intro and intro_en becomes four
                                                    // spaces, for example "a\r\nb" becomes "a    b"; a
                                                    // lone "\n" is left as it is.
                                                    for (int i = 0; i < rechargeGoodsInfo.size(); i++) {
                                                        JSONObject item = rechargeGoodsInfo.getJSONObject(i);
                                                        if (item.containsKey("intro")) {
                                                            item.put("intro", item.getString("intro").replaceAll("\r\n", "    "));
                                                        }
                                                        if (item.containsKey("intro_en")) {
                                                            item.put("intro_en", item.getString("intro_en").replaceAll("\r\n", "    "));
                                                        }
                                                    }
                                                    // The normalized array is cached and the reply is
                                                    // read back through getShopInfoNativeJson, the same
                                                    // getter used on every path here, so even a null
                                                    // result answers with whatever is already cached.
                                                    DataManager.getInstance().cacheGoogleGoodsInfo(rechargeGoodsInfo);
                                                    emitCallback(cbId, DataManager.getInstance().getShopInfoNativeJson(), true);
                                                } else {
                                                    emitCallback(cbId, DataManager.getInstance().getShopInfoNativeJson(), true);
                                                }
                                            }else{
                                                emitCallback(cbId, DataManager.getInstance().getShopInfoNativeJson(), true);
                                            }
                                        }
                                    });

                                }
                            }, DataManager.getInstance().getIntValue("mydateVerision"));
                        }
                    });

                    ReflectionCallUtil.initGooglePay(mActivityWeakReference.get());
                }
            }else if("GooglePayWithProductId".equals(method)){
                // Offline requests answer "network err!" and return -1; a missing product_id shows
                // a toast and returns -1 without sending any callback.
                if(!NetworkUtil.isNetConnected(mActivityWeakReference.get())){
                    emitCallback(cbId, "network err!", true);
                    return -1;
                }
                if (!args.containsKey("product_id")){
                    UIHelper.showToast("支付失败：data.product_id  is null!");
                    return -1;
                }
                final String productId = args.getString("product_id");
                // The whole argument object is forwarded as text; the reply's errmsg becomes the
                // callback value, or "" when the reply has no errmsg.
                HttpUtils.payLogic_other_google(args.toJSONString(), new CompletionHandler<String>() {
                    @Override
                    public void setProgressData(String progress) {

                    }

                    @Override
                    public void complete() {

                    }

                    @Override
                    public void complete(String arg) {
                        JSONObject dataMap = JSON.parseObject(arg);
                        String fn_arg = "";
                        if (dataMap!= null && dataMap.containsKey("errmsg")){
                            fn_arg = dataMap.getString("errmsg");
                            // On success, revenue is reported unless the reply is marked is_test,
                            // and ads are cleared on the UI thread when isClearAds is true.
                            if(fn_arg.equals("pay success!")){
                                if(!dataMap.containsKey("is_test")){
                                    // Revenue is sent in USD with the price of the matching
                                    // RechargeData; when no entry matches productId nothing is
                                    // sent.
                                    RechargeData info = DataManager.getInstance().getRechargeDataById(productId);
                                    if(info!=null){
                                        ReflectionCallUtil.sendRevenue("USD", info.getPrice(), ReflectionCallUtil.getPurchase());
                                    }
                                }
                                if (DataManager.getInstance().isClearAds()){
                                    mActivityWeakReference.get().runOnUiThread(()->{
                                      AdSdkInterfaceManager.getInstance().clear(mActivityWeakReference.get());
                                    });
                                }
                                fn_arg = "pay success!";
                            }
                        }
                        emitCallback(cbId, fn_arg, true);
                    }
                }, mActivityWeakReference.get());
                return 0;
            }else if("getLoginData".equals(method)){

                // Answers when login data is delivered to this callback, passing its text; null
                // data is ignored and the failure callback does nothing, so a failed login leaves
                // the request unanswered.
                HttpUtils.registerLoginCallback(new HttpUtils.ResponseDataCall() {
                    @Override
                    public void onData(Object data) {
                        if(data == null)
                            return;
                        Log.d("HttpUtils", "onData: " + data);
                        emitCallback(cbId, data.toString(), true);
                    }
                });
                HttpUtils.registerLoginFailCallback(new HttpUtils.ResponseDataCall() {
                    @Override
                    public void onData(Object data) {

                    }
                });
            }
            else if("commonHttpRequst".equals(method)){

                {
                    // A login act only adds a log line; the request is sent the same way.
                    if(args.containsKey("act") && args.getString("act").equals("login")){
                        Log.d(TAG, "callJavaMethodNeedCallback: ");
                    }
                }
                Log.d("HttpUtils", "commonHttpRequst: 0000000000000000000000 " + args.toJSONString());
                HttpUtils.commonHttpRequst(args, new HttpUtils.HttpResponseCall() {
                    @Override
                    public void onError(Exception e) {
                        // On error the reply is a JSON object with errcode and code set to -1 and
                        // msg replaced by the exception message.
                        JSONObject dataMap = JSON.parseObject("{'errcode' : -1, 'code': -1, 'msg':'responese is fail'}");
                        dataMap.put("msg", e.getMessage());
                        emitCallback(cbId, dataMap.toJSONString(), true);
                    }
                    @Override
                    public void onResponse(Object data) {
                        if (data != null) {
                            Log.d("dev", "commonHttpRequst onResponse: " + data.toString());
                            emitCallback(cbId, data.toString(), true);
                        } else {
                            // A null response answers with the fixed error text instead of the
                            // literal "null".
                            emitCallback(cbId, "{'errcode' : -1, 'code': -1, 'msg':'responese is fail'}", true);
                        }
                    }
                });
            } else if("choosePic".equals(method)){

                UUtils.selectImage(mActivityWeakReference.get(), new CompletionHandler<String>() {
                    @Override
                    public void setProgressData(String progress) {

                    }

                    @Override
                    public void complete() {

                    }

                    @Override
                    public void complete(String arg) {
                        // Every "\n" is removed from the selected image result before it is sent.
                        String result = arg.replaceAll("\n", "");
                        emitCallback(cbId, result, true);
                    }
                });

            } else if ("getIsShowTypes".equals(method)){
                // When already logged in the ad switch config is sent at once; otherwise the
                // answer waits for the next login callback.
                if(DataManager.getInstance().isAndroidLogin()){
                    emitCallback(cbId, DataManager.getInstance().getAdSwitchConfig().toJSONString(), true);
                }else{
                    HttpUtils.registerLoginCallback(new HttpUtils.ResponseDataCall() {
                        @Override
                        public void onData(Object data) {
                            emitCallback(cbId, DataManager.getInstance().getAdSwitchConfig().toJSONString(), true);
                        }
                    });
                }
            } else if ("useRedemptionCode".equals(method)){
                try {
                    // The code is read from args.data.code; if "data" is absent the lookup throws
                    // and the catch below answers "parameters error".
                    HttpUtils.RedemptionCode(args.getJSONObject("data").getString("code"), new HttpUtils.HttpResponseCall() {
                        @Override
                        public void onError(Exception e) {
                            emitCallback(cbId, "{'errmsg':'net err!', 'status': -1}", true);
                            Log.e(TAG, ": useRedemptionCode", e );
                        }
                        @Override
                        public void onResponse(Object data) {
                            // Login data is updated from the response before the same text is
                            // passed back.
                            DataManager.getInstance().updateLoginData(JSONObject.parseObject(data.toString()));
                            emitCallback(cbId, data.toString(), true);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, ": useRedemptionCode", e );
                    emitCallback(cbId, "{'errmsg':'parameters error', 'status': -1}", true);
                }

            }else if("savePictureToAlbum".equals(method)){
                // Same helper as the synchronous branch, but with an id, so it answers "success"
                // or "fail".
                savePictureToAlbumAsync(args.getString("name"), cbId);
            }else if("findUserBack".equals(method)) {
                // Errors and null responses both answer "{}".
                HttpUtils.findUserBack(new HttpUtils.HttpResponseCall() {
                    @Override
                    public void onError(Exception e) {
                        callJsCallback(method, "{}", cbId);
                    }
                    @Override
                    public void onResponse(Object data) {
                        Log.d("dev", "找回账号: " + data);
                        if (data != null) {
                            callJsCallback(method, data.toString(), cbId);
                        } else {
                            callJsCallback(method, "{}", cbId);
                        }
                    }
                });
            }else if("TikTokShareImage".equals(method)
                    || "shareToTikTok".equals(method)
                    || "shareTikTok".equals(method)){
                String imagePath = args.getString("imagePath");
                // Without an imagePath argument a path from UUtils.ensureTikTokShareImagePath is
                // used; if that is empty too, "" is sent and -1 returned.
                if (TextUtils.isEmpty(imagePath)) {
                    imagePath = UUtils.ensureTikTokShareImagePath(activity);
                }
                if (TextUtils.isEmpty(imagePath)) {
                    emitCallback(cbId, "", true);
                    return -1;
                }

                ReflectionCallUtil.TikTokShareImage(activity, imagePath, new CompletionHandler<String>() {
                    @Override
                    public void setProgressData(String progress) {

                    }

                    @Override
                    public void complete() {
                        emitCallback(cbId, "", true);
                    }

                    @Override
                    public void complete(String data) {
                        emitCallback(cbId, data == null ? "" : data, true);
                    }
                });
            }else if("FaceBookShare".equals(method)
                    || "shareToFacebook".equals(method)
                    || "shareFacebook".equals(method)){
                // The no-argument completion answers "", the one-argument form answers its data or
                // "" for null.
                ReflectionCallUtil.FaceBookShare(activity, new CompletionHandler<String>() {
                    @Override
                    public void setProgressData(String progress) {

                    }

                    @Override
                    public void complete() {
                        emitCallback(cbId, "", true);
                    }

                    @Override
                    public void complete(String data) {
                        emitCallback(cbId, data == null ? "" : data, true);
                    }
                });
            } else if("shareAppToWhatsApp".equals(method)
                    || "shareToWhatsApp".equals(method)
                    || "WhatsAppShare".equals(method)){
                String link = args.getString("content");
                // An empty "content" argument falls back to the default share link from UUtils.
                UUtils.shareAppToWhatsApp(activity,
                        TextUtils.isEmpty(link) ? UUtils.getDefaultShareAppLink(activity) : link,
                        new CompletionHandler<String>() {
                            @Override
                            public void setProgressData(String progress) {

                            }

                            @Override
                            public void complete() {
                                emitCallback(cbId, "", true);
                            }

                            @Override
                            public void complete(String data) {
                                emitCallback(cbId, data == null ? "" : data, true);
                            }
                        });
            }
            else {
                // Any other method runs through the synchronous dispatcher and its string is sent
                // as is, without the unwrapping callS applies; for example "getCoin" answers
                // "120".
                Object value = dispatchInternal(activity, method, jsonData);
                emitCallback(cbId, toStringValue(value), true);
            }
            // Reached by branches that answered already and by those whose answer is still to
            // come.
            return 0;
        } catch (Exception e) {
            // Exceptions thrown while starting the work answer "" and return -1; exceptions inside
            // later callbacks are not caught here.
            Log.e(TAG, "callJavaMethodNeedCallback failed. method=" + method, e);
            emitCallback(cbId, "", true);
            return -1;
        }
    }

    /**
     * Sends through emitCallback, which takes the method name stored for cbId from
     * PENDING_CALLBACKS rather than the method argument.
     */
    private static void callJsCallback(String method, String value, int cbId) {
        emitCallback(cbId, value, true);
    }

    /**
     * A null cbId means no answer is sent; with an id the outcome is "success" or "fail". The file
     * is read from the app files directory, so the name "shot.png" resolves to filesDir +
     * "/shot.png".
     */
    private static void savePictureToAlbumAsync(String fileName, Integer cbId) {
        // The activity is resolved once here, so the background task keeps this one reference for
        // its whole run.
        Activity activity = mActivityWeakReference == null ? null : mActivityWeakReference.get();
        if (activity == null || TextUtils.isEmpty(fileName)) {
            if (cbId != null) {
                emitCallback(cbId, "fail", true);
            }
            return;
        }

        // Decoding and saving run on the image worker thread provided by GlobalWorkThreadManager,
        // not on the caller's thread.
        GlobalWorkThreadManager.executeImageTask(() -> {
            Bitmap bitmap = null;
            try {
                String path = activity.getFilesDir().getPath() + "/" + fileName;
                bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null) {
                    Log.e(TAG, "savePictureToAlbum decodeFile null: " + path);
                    if (cbId != null) {
                        emitCallback(cbId, "fail", true);
                    }
                    return;
                }

                UUtils.saveBitmap(activity, bitmap);
                if (cbId != null) {
                    emitCallback(cbId, "success", true);
                }
            } catch (Exception e) {
                Log.e(TAG, "savePictureToAlbum: ", e);
                if (cbId != null) {
                    emitCallback(cbId, "fail", true);
                }
            } finally {
                // Runs on every path, including failures, so the decoded bitmap is recycled once
                // it has been saved or has failed.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        });
    }

    /**
     * Immediate send; used by every answer except the reward-ad result.
     */
    private static void emitCallback(int cbId, String value, boolean removeAfter) {
        emitCallback(cbId, value, removeAfter, 0L);
    }

    /**
     * Only the reward-video path uses this, with AD_UNITY_RETURN_DELAY_MS.
     */
    private static void emitCallbackDelayed(int cbId, String value, boolean removeAfter, long delayMillis) {
        emitCallback(cbId, value, removeAfter, delayMillis);
    }

    /**
     * An id that is not registered sends nothing, so once an answer removes the id any later
     * answer for it is dropped. The status argument is always 1, and removal happens right after
     * scheduling, even when the send itself is delayed.
     */
    private static void emitCallback(int cbId, String value, boolean removeAfter, long delayMillis) {
        String method = PENDING_CALLBACKS.get(cbId);
        if (method == null) {
            return;
        }
        if (delayMillis > 0L) {
            UnityBridgeCallback.sendCallbackDelayed(method, cbId, 1, value, delayMillis);
        } else {
            UnityBridgeCallback.sendCallback(method, cbId, 1, value);
        }
        if (removeAfter) {
            PENDING_CALLBACKS.remove(cbId);
        }
    }

    /**
     * Returns the string from call typed as Object so the unwrapping and conversion helpers can
     * test its type.
     */
    private static Object dispatchInternal(Activity activity, String method, String jsonData) {
        return call(activity, method, jsonData);
    }

    /**
     * Non-strings pass through and an empty string gives "". A JSON object with both "code" and
     * "data" yields the data value, which may itself be a JSONObject; text that does not parse,
     * such as "abc", is returned unchanged.
     */
    private static Object unwrapTypedValue(Object value) {
        if (!(value instanceof String)) {
            return value;
        }
        String text = (String) value;
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            JSONObject packet = JSONObject.parseObject(text);
            if (packet != null && packet.containsKey("code") && packet.containsKey("data")) {
                return packet.get("data");
            }
        } catch (Exception ignored) {
        }
        return text;
    }

    /**
     * JSON objects, maps and lists are serialized, so an empty JSONObject becomes "{}"; anything
     * else uses String.valueOf, and null becomes "".
     */
    private static String toStringValue(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof JSONObject || value instanceof Map || value instanceof List) {
            return JSON.toJSONString(value);
        }
        return String.valueOf(value);
    }

    /**
     * Numbers are truncated by intValue and booleans map to 1 or 0; text is trimmed first, so " 42
     * " gives 42 while "3.5" fails parseInt and gives 0.
     */
    private static int toIntValue(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }

        String text = toStringValue(value).trim();
        if (text.isEmpty()) {
            return 0;
        }
        if ("true".equalsIgnoreCase(text)) {
            return 1;
        }
        if ("false".equalsIgnoreCase(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text);
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Any nonzero Number is true, but text is true only for "1", "true" or "yes", so the number 2
     * is true while the text "2" is false.
     */
    private static boolean toBoolValue(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        String text = toStringValue(value).trim();
        return "1".equals(text) || "true".equalsIgnoreCase(text) || "yes".equalsIgnoreCase(text);
    }

    /**
     * Reads build constants only; sdkInt is stored as a number and every other field as a string.
     */
    private static JSONObject buildDeviceInfo() {
        JSONObject data = new JSONObject();
        data.put("manufacturer", Build.MANUFACTURER);
        data.put("model", Build.MODEL);
        data.put("device", Build.DEVICE);
        data.put("brand", Build.BRAND);
        data.put("sdkInt", Build.VERSION.SDK_INT);
        data.put("release", Build.VERSION.RELEASE);
        return data;
    }


}
