/*
 * Sends the app's backend calls over OkHttp and keeps the login, purchase and play-time state that
 * follows from them. Most calls build a JSON body with getPublicArgs, which holds the identity
 * from resolveLoginIdentity plus fixed app fields. request then encrypts that body with AESUtil
 * into the query string of a GET to /jm.php and decrypts the reply, while post sends plain JSON
 * bodies. androidLogin stores the login reply in DataManager and releases the callbacks queued by
 * registerLoginCallback; on failure _reconnect retries it before firing the queued failure
 * callbacks. Google payments create an order, hand off to ReflectionCallUtil for the store flow,
 * then poll getResult, and lifecycle hooks report stay times as onhide events.
 */
package com.calsanex.common.net;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calsanex.common.Config;
import com.calsanex.common.model.DataManager;
import com.calsanex.common.operation.Global;
import com.calsanex.common.utils.ReflectionCallUtil;
import com.calsanex.common.utils.UUtils;

import java.io.IOException;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import wendu.dsbridge.CompletionHandler;

/**
 * Every member is static, so the retry counters, callback queues and timing fields below are
 * shared by the whole process.
 */
public class HttpUtils {

    private static final String TAG = "HttpUtils";
    private static final String DEFAULT_BRIDGE_USER_ID = "default";
    private static final String USER_TYPE_ANDROID_ID = "androidid";
    private static final String USER_TYPE_GOOGLE = "google";

    /**
     * Bound to the main looper, so the delayed polls scheduled by loopGetResult start on the main
     * thread; the OkHttp callbacks they lead to still arrive on OkHttp's own threads.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Within this class only _reconnect changes it, and only by incrementing it, so the retry
     * budget is counted across every androidLogin failure in the process, not per login attempt.
     */
    public static int reconnect = 0; // 重连次数
    public static int MAX_RECONNECT_COUNT = 2; // 最大重连次数
    /**
     * Set by _reconnect: true once the retry budget is spent, false while a retry is being made;
     * androidLogin's onError reads it right after calling _reconnect.
     */
    public static boolean isAndroidLoginFail = false; // androidloging失败



    /**
     * Guards both callback lists. It also covers the login check in registerLoginCallback, so
     * checking the state and queueing the callback happen as one step relative to the
     * copy-and-clear in the dispatch methods.
     */
    private static final Object CALLBACK_LOCK = new Object();
    private static final List<ResponseDataCall> callBacks = new ArrayList<>();
    private static final List<ResponseDataCall> errCallBacks = new ArrayList<>();

    /**
     * If DataManager already reports a successful login, the callback runs at once on the caller's
     * thread with the stored login data; otherwise it waits in callBacks until
     * dispatchedRegisterCallback("android_login") runs it on that caller's thread.
     */
    public static void registerLoginCallback(ResponseDataCall call){
        //判断是否登录成功
        JSONObject response = null;
        synchronized (CALLBACK_LOCK){
            boolean android_state = DataManager.getInstance().isAndroidLogin();
            if(!android_state){
                //没登陆成功
                callBacks.add(call);
                return;
            }
            // The stored data is read while the lock is held, but the callback is invoked after
            // the lock is released, so caller code never runs while CALLBACK_LOCK is held.
            response = DataManager.getInstance().getAndroidLoginData();
        }
        //成功登录直接调
        call.onData(response);
    }

    /**
     * Failure callbacks are only queued, never run at once, even if login has already failed; they
     * wait for the next dispatchedRegisterErrCallback, and a successful login discards them unrun.
     */
    public static void registerLoginFailCallback(ResponseDataCall call){
        synchronized (CALLBACK_LOCK){
            errCallBacks.add(call);
        }
    }

    /**
     * Acts only for the key "android_login"; any other key is ignored. data can be null, because
     * androidLogin dispatches null when retries are exhausted, so queued callbacks must accept
     * null.
     */
    public static void dispatchedRegisterCallback(String keyName, Object data){
        //登录成功
        if("android_login".equals(keyName)){
            List<ResponseDataCall> tmp = null;
            synchronized (CALLBACK_LOCK){
                // Copying and clearing under the lock, then looping over the copy outside it,
                // means each queued callback fires once. A callback that registers again during
                // the loop lands in the fresh list instead of changing the list being looped over.
                tmp = new ArrayList<>(callBacks);
                callBacks.clear();
                errCallBacks.clear(); // 成功了，清除失败的回调
            }
            for(ResponseDataCall item : tmp){
                item.onData(data);
            }
        }
    }

    /**
     * Uses the same copy-and-clear pattern as the success path, and each queued failure callback
     * receives onData(null). Success callbacks stay queued, so a later successful login still
     * reaches them.
     */
    public static  void dispatchedRegisterErrCallback(){
        // 登录失败

        List<ResponseDataCall> tmp = null;
        synchronized (CALLBACK_LOCK){
            tmp = new ArrayList<>(errCallBacks);
            errCallBacks.clear();
        }
        for(ResponseDataCall item : tmp){
            item.onData(null);
        }
    }

    /**
     * onResponse normally receives the decrypted reply as a String from request, or the raw body
     * string from post. commonHttpRequst can instead pass a parsed JSON object for a missing act.
     * onError can receive null when loopGetResult gives up.
     */
    public static interface HttpResponseCall {
        void onResponse(Object data);

        void onError(Exception e);
    }

    public static interface ResponseDataCall {

        void onData(Object data);
    }

    /**
     * Created on first use and then reused by request and post, so all calls share one client with
     * its connection pool and dispatcher.
     */
    static OkHttpClient okHttpClinet = null;

    public static OkHttpClient getOkHttpClient() {
        if (okHttpClinet == null) {
            okHttpClinet = new OkHttpClient();
        }
        return okHttpClinet;
    }

    // The backend's address; the system property catgames.backend.url points it elsewhere (e.g. a local stand-in).
    static String baseUrl() {
        return System.getProperty("catgames.backend.url", "https://backend.example");
    }

    /**
     * The api argument only appears in the log lines; the URL is always baseUrl() + "/jm.php?" +
     * the encrypted data. Which action is meant therefore travels inside the body, in fields such
     * as act.
     */
    static void request(final String api, String data, final HttpResponseCall callback) {
        try {
            Log.d(TAG, "request api" + api + " " + data);
            //data params 加密后作为URL的参数
            String encryData = AESUtil.EncryptAndAddFlag(data);
            // The encrypted text is appended as the whole raw query string, with no parameter
            // name.
            String url = baseUrl() + "/jm.php?" + encryData;
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            // enqueue returns at once and the callbacks run later on an OkHttp background thread,
            // so any callback that touches UI must switch threads itself.
            getOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "onFailure: ", e);
                    if (callback != null)
                        callback.onError(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // When the reply has no body, neither onResponse nor onError is called, and
                    // the caller is never notified.
                    if (response.body() != null) {
                        // string() reads the whole body and closes it, so it can be read only
                        // once; the decrypted text is what callers receive.
                        String data = response.body().string();

                        //data 进行解密
                        data = AESUtil.Decrypt(data);
                        Log.d(TAG, "response: api:" + api + " data:" + data);

                        if (callback != null)
                            callback.onResponse(data);
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while encrypting or building the request, such as a malformed URL,
            // are only printed, and the callback is not told.
            e.printStackTrace();
        }
    }

    /**
     * Unlike request, this sends the JSON unencrypted as a POST body to baseUrl() + api, and hands
     * the reply body to the callback without decrypting it.
     */
    static void post(final String api, final String data, final HttpResponseCall callback) {
        try {
            Log.d(TAG, "post: " + api + " " + data);

            MediaType json = MediaType.parse("application/json");
            RequestBody requestBody = RequestBody.create(json, data);
            String url = baseUrl() + api;
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            getOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    if (callback != null)
                        callback.onError(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // With a null callback the reply body is not read at all.
                    if (callback != null && response.body() != null) {
                        Log.d(TAG, "response: " + api + " " + data);
                        callback.onResponse(response.body().string());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取指定个数随机字符串 字母+数字
     */
    public static String getRandomString(int length) {
        // Each character picks one of three classes with equal chance: uppercase letter, lowercase
        // letter or digit. A length of zero or less gives an empty string. The values come from
        // java.util.Random and Math.random.
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(3);
            long result = 0;
            switch (number) {
                case 0:
                    // Math.random()*25+65 rounded lies in 65..90, which is 'A'..'Z'. For example,
                    // 0.5 gives 77.5, which rounds to 78, which is 'N'. Because of rounding, 'A'
                    // and 'Z' each come up about half as often as the other letters; the same
                    // holds for 'a' and 'z' in case 1.
                    result = Math.round(Math.random() * 25 + 65);
                    sb.append(String.valueOf((char) result));
                    break;
                case 1:
                    result = Math.round(Math.random() * 25 + 97);
                    sb.append(String.valueOf((char) result));
                    break;
                case 2:
                    sb.append(String.valueOf(new Random().nextInt(10)));
                    break;
            }
        }
        return sb.toString();
    }

    static public String getAndroidReal(Context context) {
        return UUtils.getAndroidReal(context);
    }

    /**
     * Returns a snapshot built from the current DataManager state on each call. The third field is
     * always the device id from UUtils.getAndroidReal.
     */
    private static LoginIdentity resolveLoginIdentity() {
        String androidReal = getAndroidReal(Global.getContext());
        String bridgeUserId = DataManager.getInstance().getBridgeUserId();
        if (!TextUtils.isEmpty(bridgeUserId)) {
            bridgeUserId = bridgeUserId.trim();
        }

        // An empty bridge id, or "default" in any letter case after trimming, falls back to the
        // device id with type androidid. For example, " g42 " becomes userId "g42" with type
        // google.
        if (TextUtils.isEmpty(bridgeUserId) || DEFAULT_BRIDGE_USER_ID.equalsIgnoreCase(bridgeUserId)) {
            return new LoginIdentity(androidReal, USER_TYPE_ANDROID_ID, androidReal);
        }
        return new LoginIdentity(bridgeUserId, USER_TYPE_GOOGLE, androidReal);
    }

    /**
     * Writes into the given object and returns that same instance, overwriting any existing
     * app_id, app_type, userid, version, a, z and api_version. Identity is resolved again on each
     * call, so a changed bridge id shows up on the next request.
     */
    private static JSONObject applyPublicArgs(JSONObject object) {
        LoginIdentity identity = resolveLoginIdentity();
        object.put("app_id", Config.YYWL_APP_ID);
        object.put("app_type", 1);
        object.put("userid", identity.userId);
        object.put("version", "1.0.11");
        // a and z get new 20-character random strings from getRandomString on every call.
        object.put("a", getRandomString(20));
        object.put("z", getRandomString(20));
        object.put("api_version", 5);
        return object;
    }

    /**
     * Looks only at the interface named wlan0. It returns an empty string when wlan0 has no
     * hardware address, and the fixed fallback when there is no wlan0 or any exception occurs.
     */
    public static String getMacAddress() {
        try {
            List<NetworkInterface> list = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : list) {

                // Get MAC address from specified WLAN adapter name
                if (!networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                // Get MAC address
                byte[] macBytes = networkInterface.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                // Convert the MAC address array to a colon separated hexadecimal string.
                StringBuilder result = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X prints each byte as two uppercase hex digits, treating negative bytes
                    // as unsigned. For example, {0x0A, (byte)0xFF} builds "0A:FF:", and the
                    // trailing colon is removed below.
                    result.append(String.format("%02X:", b));
                }

                // Remove the last colon.
                if (result.length() > 0) {
                    result.deleteCharAt(result.length() - 1);
                }

                return result.toString();
            }
        } catch (Exception ignored) {
        }

        // If the MAC address could not be obtained, return the default value.
        return "02:00:00:00:00:00";
    }

    /**
     * Starts from a fresh JSONObject, so callers can add their own fields without touching any
     * shared object.
     */
    private static JSONObject getPublicArgs(){
        return applyPublicArgs(new JSONObject());
    }

    static void _reconnect() {
        // With MAX_RECONNECT_COUNT 2, the first two failures raise reconnect to 1 and then 2 and
        // retry. The third failure finds 2 >= 2, sets isAndroidLoginFail and fires the failure
        // callbacks, so there are at most three attempts in total.
        if(reconnect >= MAX_RECONNECT_COUNT) {
            // 重连次数已经超过最大重连次数
            //报android login 失败
            isAndroidLoginFail = true;
            dispatchedRegisterErrCallback();
        } else {
            // 可重连
            reconnect++;
            // Retries pass a null callback, so the original caller's callback sees only the first
            // attempt's onError. Later outcomes reach registered callbacks only through the
            // dispatch methods. Each retry is enqueued immediately, without delay.
            isAndroidLoginFail = false;
            androidLogin(null);
        }
    }


    public static void androidLogin(HttpResponseCall callback) {
        // Resolved once and captured, so the identity recorded in onResponse is the same one that
        // was sent, even if DataManager changes while the request is in flight.
        final LoginIdentity loginIdentity = resolveLoginIdentity();
        JSONObject object = getPublicArgs();
        object.put("sdkver", Build.VERSION.SDK);
        object.put("osver", Build.VERSION.RELEASE);
        object.put("model", Build.MODEL);
        object.put("brand", Build.BRAND);
        object.put("mac", HttpUtils.getMacAddress());
        object.put("language", Locale.getDefault().toString());
        // getPublicArgs resolves the identity on its own, so userid is overwritten here with the
        // captured snapshot to keep the body and the recorded identity in step.
        object.put("userid", loginIdentity.userId);
        object.put("androidid", loginIdentity.androidId);
        // old_userid is sent only when the current login is a google identity and the last
        // recorded login used the androidid type, which links the earlier device-id account to the
        // new one.
        if (USER_TYPE_GOOGLE.equals(loginIdentity.userType)) {
            String lastLoginIdType = DataManager.getInstance().getLastLoginUserIdType();
            String lastLoginId = DataManager.getInstance().getLastLoginUserId();
            // 上次以 androidid 身份登录过时，附带旧的 userid
            if (USER_TYPE_ANDROID_ID.equals(lastLoginIdType) && !TextUtils.isEmpty(lastLoginId)) {
                object.put("old_userid", lastLoginId);
            }
        }
        object.put("act", "login");
        // The path is only logged by request; the act field set above names the action inside the
        // encrypted body.
        request("/toca.php?act=login", object.toJSONString(), new HttpResponseCall() {
            @Override
            public void onResponse(Object data) {
                Log.i("jsw", "androidLogin onResponse: "+data);
                if (data != null) {
                    JSONObject object = JSON.parseObject(data.toString());
                    // A reply without a top-level data key is treated as flat. Its fields are
                    // copied into a nested data object, and cfg is wrapped as
                    // data.cfg.dynamic_cfg. The flat fields stay at the top level as well.
                    if(!object.containsKey("data")) {
                        object = JSON.parseObject(data.toString());
                        JSONObject dataObject = new JSONObject();
                        // For keys that are absent, getBooleanValue yields false, and getJSONArray
                        // and getJSONObject yield null, which is stored as such.
                        dataObject.put("is_show",object.getBooleanValue("is_show"));
                        dataObject.put("is_ad_show",object.getBooleanValue("is_ad_show"));
                        dataObject.put("navigate_list",object.getJSONArray("navigate_list"));
                        dataObject.put("inter_navigate_list",object.getJSONArray("inter_navigate_list"));
                        dataObject.put("is_show_types",object.getJSONArray("is_show_types"));
                        dataObject.put("ads_detail",object.getJSONObject("ads_detail"));
                        dataObject.put("adcfg",object.getJSONObject("adcfg"));
                        JSONObject cfgObject = new JSONObject();
                        cfgObject.put("dynamic_cfg",JSON.parseObject(object.getString("cfg"))); // a copy: one object in two places prints as "$ref"
                        dataObject.put("cfg",cfgObject);
                        object.put("data",dataObject);
                    }
                    // Reads cfg at the top level, which exists in both reply formats because the
                    // flat case copies rather than moves. When cfg lacks dc_mydata_version,
                    // mydateVerision is set to 1; when cfg is absent, nothing is stored.
                    if(object.containsKey("cfg")){
                        JSONObject cfg = object.getJSONObject("cfg");
                        if(cfg.containsKey("dc_mydata_version")) {
                            DataManager.getInstance().set("mydateVerision", cfg.getIntValue("dc_mydata_version"));
                        } else {
                            DataManager.getInstance().set("mydateVerision", 1);
                        }
                    }
                    // The login data and identity are stored before any callback runs, so code
                    // woken by the callback or the dispatch already sees the new data in
                    // DataManager.
                    DataManager.getInstance().setLoginData(object.toString());
                    DataManager.getInstance().setLastLoginIdentity(loginIdentity.userId, loginIdentity.userType);
                    // The caller receives the normalized JSON string, with the nested data object
                    // added if it was missing, not the raw reply.
                    if(callback != null)
                        callback.onResponse(object.toString());
                    dispatchedRegisterCallback("android_login", object.toString());
                } else {
                    dispatchedRegisterCallback("android_login", data);
                }
            }

            // The caller's callback is told first. _reconnect then either enqueues a retry or
            // marks the failure and fires the queued failure callbacks.
            @Override
            public void onError(Exception e) {
                Log.e("jsw", "onError: ", e);
                if (callback != null)
                    callback.onError(e);
                HttpUtils._reconnect();
                // Only a login that has given up answers the waiting callbacks; a retry keeps them.
                if (isAndroidLoginFail)
                    dispatchedRegisterCallback("android_login", null);
            }
        });
    }

    public static void rechrgeInfo(HttpResponseCall callback, int mydataVeri) {
        JSONObject object = getPublicArgs();
        object.put("mydata_version", mydataVeri);
        object.put("api_version", 5);
        object.put("act", "ergsi");
        request("/erge_api.php?act=get_shop_info ", object.toJSONString(), new HttpResponseCall() {
            @Override
            public void onResponse(Object data) {
                Log.i("jsw", "rechrgeInfo 1 onResponse: "+ data);
                // The whole reply goes to saveShopResponse; the recharge array and currency symbol
                // are saved separately only when data is present. The callback gets the raw reply
                // string either way, and null if the reply was null.
                if(data != null){
                    JSONObject shopResponse = JSON.parseObject(data.toString());
                    DataManager.getInstance().saveShopResponse(shopResponse);
                    if(shopResponse.containsKey("data")){
                        JSONArray ary = shopResponse.getJSONObject("data").getJSONArray("recharge");
                        DataManager.getInstance().saveRechargeData(ary);
                        DataManager.getInstance().set("symbol", shopResponse.getJSONObject("data").getString("symbol"));
                    }
                }
                if (callback != null)
                    callback.onResponse(data);
            }

            @Override
            public void onError(Exception e) {
                if (callback != null)
                    callback.onError(e);
            }
        });
    }

    /**
     * Adds code and errmsg to errdata itself, overwriting keys with those names, and serializes
     * it. For example, (1, "pay cancel!", null) yields {"code":1,"errmsg":"pay cancel!"}.
     */
    static String assemblePayResult(int errcode, String errmsg, JSONObject errdata) {
        if (errdata == null) {
            errdata = new JSONObject();
        }
        errdata.put("code", errcode);
        errdata.put("errmsg", errmsg);
        return errdata.toJSONString();
    }

    /**
     * Shared by every payment poll. payLogic_other_google and requstPayResult set it to 0 before
     * polling, so polls running at the same time count against the same budget.
     */
    public static int getResultCount = 0;

    public static void loopGetResult(String requstdata, HttpResponseCall httpResponseCall) {
        getResultCount += 1;
        // Starting from 0: the first failed check makes the count 1 and the second makes it 2,
        // each followed by a retry 3 seconds later. The third failure makes it 3 and calls
        // onError(null). That is three getResult calls in all.
        if (getResultCount > 2) {
            httpResponseCall.onError(null);
            return;
        }
        MAIN_HANDLER.postDelayed(() -> getResult(requstdata, httpResponseCall), 3000);
    }

    /**
     * Success requires errcode 0 and status 1 in the reply. A missing key reads as 0, so a reply
     * without status is polled again. A null reply or a network error also goes back through
     * loopGetResult.
     */
    public static void getResult(String requstdata, HttpResponseCall httpResponseCall) {
        request("/googlepay.php?act=get_result", requstdata, new HttpResponseCall() {
            @Override
            public void onResponse(Object data) {
                if (data != null) {
                    JSONObject object = JSON.parseObject(data.toString());
                    if (object.getIntValue("errcode") == 0) {
                        if (object.getIntValue("status") == 1) {
                            if (httpResponseCall != null) {
                                httpResponseCall.onResponse(data);
                            }
                        } else {
                            loopGetResult(requstdata, httpResponseCall);
                        }
                    } else {
                        loopGetResult(requstdata, httpResponseCall);
                    }
                } else {
                    loopGetResult(requstdata, httpResponseCall);
                }
            }

            @Override
            public void onError(Exception e) {
                loopGetResult(requstdata, httpResponseCall);
            }
        });
    }

    // 入参可为 json（product_id / sub_game_id），也可为 "商品id;;;方案id"
    public static void payLogic_other_google(String str, CompletionHandler<String> completionHandler, Activity activity) {
        // str is either JSON with product_id and an optional sub_game_id, or "product;;;plan". The
        // ";;;" split also runs on a product_id taken from JSON. For example, "p1;;;plan9" gives
        // product p1 and plan plan9.
        String productId = str;
        String sub_game_id = "";
        String sub_product_id = "";
        if(productId.indexOf("{") > -1){
            //json格式
            JSONObject jsonObject = JSON.parseObject(str);
            productId = jsonObject.getString("product_id");
            if(jsonObject.containsKey("sub_game_id")){
                sub_game_id = jsonObject.getString("sub_game_id");
            }
        }
        if(productId.indexOf(";;;") > -1){
            String[] arr = productId.split(";;;");
            productId = arr[0];
            sub_product_id = arr[1];
        }
        // 支付逻辑 生成订单
        JSONObject object = getPublicArgs();
        // mydata_version comes from the mydateVerision value stored during androidLogin.
        object.put("product_id", productId);
        object.put("mydata_version", DataManager.getInstance().getIntValue("mydateVerision"));
        object.put("act", "aao");
        // extra_data is sent as a JSON string nested inside the body, and only when a sub-game id
        // or plan id exists; each key is added only if non-empty.
        if(!TextUtils.isEmpty(sub_product_id) || !TextUtils.isEmpty(sub_game_id)) {
            JSONObject extra_data = new JSONObject();
            if(!TextUtils.isEmpty(sub_game_id))
                extra_data.put("sub_game_id",sub_game_id);
            if(!TextUtils.isEmpty(sub_product_id))
            extra_data.put("sub_product_id",sub_product_id);
            object.put("extra_data", extra_data.toJSONString());
        }

        Log.i("jsw","支付逻辑开始 生成订单 : "+object.toJSONString());
        // Copied to effectively final locals for use in the anonymous callbacks below; packageName
        // holds the plan id, not an app package.
        String payProductId = productId;
        String packageName = sub_product_id;
        request("/api.php?act=addOrder", object.toJSONString(), new HttpResponseCall() {
            @Override
            public void onResponse(Object data) {
                Log.i("jsw","支付 订单生成结果 : "+data);
                // Each failure path completes completionHandler with code 1 and returns, so the
                // JavaScript side always gets an answer for the order step.
                if (data == null) {
                    Log.i("jsw","支付 订单生成失败!!!!! ");
                    completionHandler.complete(assemblePayResult(1, "order err!", null));
                    return;
                }
                JSONObject object = JSON.parseObject(data.toString());
                if(object.containsKey("order_id")){
                    //获取支付类型
                    String order_id = object.getString("order_id");
                    // Read per product from DataManager and passed to the one-time purchase call
                    // to choose how the store handles the item.
                    int orderdType = DataManager.getInstance().getOrderdType(payProductId);
                    // Resets the shared poll counter so the verification after this purchase gets
                    // the full budget of three checks.
                    getResultCount = 0;


                    // Receives the store result as a JSON string. errcode 0 leads to server
                    // verification with the purchase token; -1 means the user cancelled; any other
                    // value reports its msg. Each branch ends in one completionHandler.complete
                    // call.
                    CompletionHandler<String> payCompletionHandler = new CompletionHandler<String>() {
                        @Override
                        public void complete(String retValue) {
                            JSONObject object = JSON.parseObject(retValue);
                            if(object.getIntValue("errcode") == 0){
                                String token = object.getString("token");
                                // This is a new request body: the order id and token go to the
                                // server with act ggpr, and getResult polls until the server
                                // reports status 1.
                                JSONObject object2 = getPublicArgs();
                                object2.put("order_id", order_id);
                                object2.put("token", token);
                                object2.put("act", "ggpr");
                                Log.i("jsw","支付 收银台支付完成 验证支付结果 "+object2.toJSONString());

                               // 谷歌服务器请求支付结果
                                getResult(object2.toJSONString(), new HttpResponseCall() {
                                    @Override
                                    public void onResponse(Object data) {
                                        Log.i("jsw","支付成功: ");
                                        JSONObject object = JSON.parseObject(data.toString());
                                        // The verified reply is merged into the stored login data
                                        // before it is reported, and the result sent to JavaScript
                                        // is that reply with code 0 and errmsg added.
                                        DataManager.getInstance().updateLoginData(object);
                                        String result =  assemblePayResult(0, "pay success!", object);
                                        completionHandler.complete(result);
                                    }
                                    @Override
                                    public void onError(Exception e) {
                                        Log.i("jsw","支付失败: ");
                                        // Reached after loopGetResult has used its three checks,
                                        // or when onError(null) follows a run of non-settled
                                        // replies.
                                        completionHandler.complete(assemblePayResult(1, "network err!", null));
                                    }
                                });
                            } else {
                                if(object.getIntValue("errcode") == -1) {
                                    Log.i("jsw","支付 取消支付: ");
                                    completionHandler.complete(assemblePayResult(1, "pay cancel!", null));
                                } else {
                                    Log.i("jsw","支付 拉起收银台失败: "+object.getString("msg"));
                                    completionHandler.complete(assemblePayResult(1, object.getString("msg"), null));
                                }
                            }
                        }
                        // Neither of these completion overloads is used by the payment flow, and
                        // both do nothing.
                        @Override
                        public void complete() {

                        }
                        @Override
                        public void setProgressData(String value) {

                        }
                    };

                    Log.i("jsw","支付  拉起google收银台 订单类型 " + orderdType + "  方案id："+packageName);
                    // Without a plan id this is a one-time purchase, and the product and order id
                    // are passed joined with ":::"; with a plan id it starts a subscription, which
                    // receives the product and plan but not the order id.
                    if (TextUtils.isEmpty(packageName)) {
                        ReflectionCallUtil.onGooglePay(activity, payProductId + ":::" + order_id, orderdType, payCompletionHandler);
                    } else {
                        ReflectionCallUtil.onGoogleSubscribe(activity, payProductId, packageName, payCompletionHandler);
                    }
                } else {
                    Log.i("jsw","支付 订单生成失败!!!!! ");
                    // The reply had no order_id, so the order is reported as failed with code 1
                    // and this fixed message.
                    completionHandler.complete(assemblePayResult(1, "2233333333333333", null));
                }
            }
            @Override
            public void onError(Exception e) {
                Log.i("jsw","支付 订单生成失败! network error! ");
                // e.getMessage() can be null, in which case errmsg is null in the result.
                completionHandler.complete(assemblePayResult(1, e.getMessage(), null));
            }
        });
    }

    /**
     * Public entry point to applyPublicArgs; it changes the caller's object and returns that same
     * instance.
     */
    public static JSONObject mergePublicArgs(JSONObject object) {
        return applyPublicArgs(object);
    }

     // 上传谷歌推送token
    public static void updateUserInfo(String token) {
        // Sent with no callback, so the result is never seen; androidid is always the device id,
        // whatever identity type is in use.
        JSONObject object = getPublicArgs();
        object.put("registration_token",token);
        object.put("androidid", HttpUtils.getAndroidReal(Global.getContext()));
        object.put("act", "uui");
        request("/toca.php?act=uui", object.toJSONString(), null);
    }

    public static void updateUserInfo(String key, String value) {
        JSONObject object = getPublicArgs();
        // The custom key is written after the public args, so it can replace any of them, such as
        // userid. act is written last and cannot be overridden.
        object.put(key,value);
        object.put("act", "uui");
        request("/toca.php?act=uui", object.toJSONString(), null);
    }

    public static void updateUserInfo(JSONObject object, final HttpResponseCall callback) {
        JSONObject data = mergePublicArgs(object);
        // data and object are the same instance, because applyPublicArgs returns its argument, so
        // this androidid also ends up in the body sent below.
        object.put("androidid", HttpUtils.getAndroidReal(Global.getContext()));
        data.put("act", "uui");
        request("/toca.php?act=uui", data.toJSONString(), callback);
    }

    /**
     * Passes the reply to the caller unchanged; unlike the use_code2 branch of commonHttpRequst,
     * it does not merge the reply into the login data.
     */
    static public void RedemptionCode(String data, HttpResponseCall httpResponseCall) {
        JSONObject object = getPublicArgs();
        object.put("code",data);
        object.put("act", "use_code2");
        request("/erge_api.php?act=use_code2", object.toJSONString(), httpResponseCall);
    }


    //http 请求处理
    public static void commonHttpRequst(JSONObject jsonobj, HttpResponseCall callback) {
        //访问api接口
        String acturl = jsonobj.getString("acturl");
        // Only app_id, version, userid and app_type are added here, not a, z or api_version; the
        // acturl value decides which of the branches below is taken.
        final LoginIdentity loginIdentity = resolveLoginIdentity();
        jsonobj.put("app_id", Config.YYWL_APP_ID);
        jsonobj.put("version", "1.0.11");
        jsonobj.put("userid", loginIdentity.userId);
        jsonobj.put("app_type", 1);
        if(acturl.equals("/erge_api.php?act=save_feedback")){
            // The image list is replaced by its JSON string form inside the body, and the feedback
            // goes out through post, unencrypted.
            jsonobj.put("base64_img_content_list", jsonobj.getJSONArray("base64_img_content_list").toJSONString());
            post(jsonobj.getString("acturl"), jsonobj.toJSONString(), callback);
        } else if(acturl.equals("/api.php?act=client_report_data")) {
            // Every report reply updates the static DataManager.c_task_id and heartDataCache: they
            // are set when the reply has c_task_id and cleared to 0 and null when it does not.
            post(jsonobj.getString("acturl"), jsonobj.toJSONString(), new HttpResponseCall() {
                @Override
                public void onResponse(Object data) {
                    JSONObject jsonObject = JSONObject.parseObject(data.toString());
                    if (jsonObject.containsKey("c_task_id")) {
                        DataManager.c_task_id = jsonObject.getIntValue("c_task_id");
                        DataManager.heartDataCache = jsonObject;
                    } else {
                        DataManager.c_task_id = 0;
                        DataManager.heartDataCache = null;
                    }
                    if(callback != null)
                    callback.onResponse(data);
                }
                @Override
                public void onError(Exception e) {
                    if(callback != null)
                        callback.onError(e);
                }
            });
        }else {
            // All other URLs need an act field; without it, the callback receives a parsed JSON
            // object, not a string, with errcode and code set to -1, and nothing is sent.
            if (!jsonobj.containsKey("act")) {
                if (callback != null) {
                    callback.onResponse(JSON.parse("{'errcode' : -1, 'code': -1, 'msg':'parameters error  acturl'}"));
                }
                return;
            }
            String act = jsonobj.getString("act");
            // mydata_version is always overwritten from DataManager, while a caller-supplied
            // api_version is kept and 5 is used only when it is missing.
            jsonobj.put("mydata_version", DataManager.getInstance().getIntValue("mydateVerision"));
            if (!jsonobj.containsKey("api_version")) {
                jsonobj.put("api_version", 5);
            }

            // The ergsi action is sent to the shop path whatever acturl was given, and its reply
            // is adjusted before being cached.
            if (act.equals("ergsi")) {
                String url =  "/erge_api.php?act=get_shop_info";
                request(url, jsonobj.toJSONString(), new HttpResponseCall() {
                    @Override
                    public void onResponse(Object data) {
                        JSONObject shopResponse = JSON.parseObject(data.toString());
                        if(shopResponse.containsKey("data")) {
                            JSONObject shopData = shopResponse.getJSONObject("data");
                            if(shopData.containsKey("recharge")) {
                                JSONArray recharge =  shopData.getJSONArray("recharge");
                                JSONObject item;
                                if (recharge != null) {
                                    // Every CRLF pair in intro and intro_en becomes four spaces.
                                    // For example, "a\r\nb" becomes "a    b" before the reply is
                                    // saved and re-serialized for the callback.
                                    for (int i = 0; i < recharge.size(); i++) {
                                        item = recharge.getJSONObject(i);
                                        if(item.containsKey("intro")) {
                                            item.put("intro",item.getString("intro").replaceAll("\r\n","    "));
                                        }
                                        if(item.containsKey("intro_en")) {
                                            item.put("intro_en",item.getString("intro_en").replaceAll("\r\n","    "));
                                        }
                                    }
                                }
                            }
                        }
                        DataManager.getInstance().saveShopResponse(shopResponse);
                        if (callback != null)
                            callback.onResponse(shopResponse.toJSONString());
                    }
                    @Override
                    public void onError(Exception e) {
                        if (callback != null)
                            callback.onError(e);
                    }
                });
            } else if ("use_code2".equals(act)) {
                // Unlike RedemptionCode, this branch merges the redemption reply into the stored
                // login data before passing it on.
                request("/erge_api.php?act=use_code2", jsonobj.toJSONString(), new HttpResponseCall() {
                    @Override
                    public void onResponse(Object data) {
                        JSONObject jsonObject = JSON.parseObject(data.toString());
                        if (jsonObject != null) {
                            DataManager.getInstance().updateLoginData(jsonObject);
                        }
                        if (callback != null) {
                            callback.onResponse(data);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                });
            } else
            {
                // Any other act is sent as given; since request only logs acturl, the act field is
                // what identifies the call.
                request(acturl, jsonobj.toJSONString(), callback);
            }
        }
    }

    /**
     * Verifies an order outside the normal purchase flow with act ggpr, using the same polling and
     * counter reset as payLogic_other_google.
     */
    public static void requstPayResult(String orderId, String token) {
        JSONObject object2 = getPublicArgs();
        object2.put("order_id", orderId);
        object2.put("token", token);
        object2.put("act", "ggpr");
        Log.i("jsw", "调单后续处理 "+object2.toJSONString());


        String jmjs = object2.toJSONString();

        // 谷歌服务器请求支付结果
        getResultCount = 0;
        getResult(jmjs, new HttpResponseCall() {
            @Override
            public void onResponse(Object data) {
                JSONObject object = JSON.parseObject(data.toString());
                DataManager.getInstance().updateLoginData(object);
                // Only after the login data has been updated is the other side notified, so it
                // sees the credited state.
                ReflectionCallUtil.notificationLostOrderCheckOver(); // 丢单后续处理结果通知
            }
            @Override
            public void onError(Exception e) {
                // Once polling gives up, the failure is only logged; no one else is notified.
                Log.i("jsw", "network errr!");
            }
        });
    }

    /**
     * 心跳事件
     */
    private static volatile long sub_game_show_time = 0;
    /**
     * Holds the current sub-game name, or "" when none is showing; onResume and onPause check it
     * with isEmpty.
     */
    private static volatile String sub_game_name = "";
    /**
     * Maps each sub-game name to the time its current stay started. The wrapper locks on itself,
     * which lets onSubGameHide group several calls under one synchronized block.
     */
    private static final Map<String,Long> sceneTime = Collections.synchronizedMap(new HashMap<String,Long>());

    /**
     * 小游戏显示，记录场景开始时间
     * @param sub_game_name
     */
    public static void onSubGameShow(String sub_game_name) {
        // Stores the start time both per name and in sub_game_show_time, and makes this name the
        // current one, replacing any earlier name.
        sub_game_show_time = System.currentTimeMillis();
        sceneTime.put(sub_game_name, sub_game_show_time);
        HttpUtils.sub_game_name = sub_game_name;
    }

    /**
     * 小游戏隐藏
     */
    public static void onSubGameHide(String sub_game_name) {
        //计算时间差
        synchronized (sceneTime) {
            // A name that was never shown is ignored, and nothing is sent. Holding the map's lock
            // keeps the check, read and reset together.
            if(sceneTime.containsKey(sub_game_name)) {
                long starttime = sceneTime.get(sub_game_name);
                long nowtime = System.currentTimeMillis();
                // Whole seconds, truncated: a stay of 61.9 seconds reports 61.
                int staySeconds = (int)(((nowtime - starttime) / 1000));
                // The start time is reset to now, so a second hide without a new show counts only
                // the time since this hide.
                sceneTime.put(sub_game_name, nowtime);
                JSONObject params = getPublicArgs();
                params.put("stayorleave_second", staySeconds);
                params.put("sub_game_name", sub_game_name);
                params.put("act", "onhide");
                params.put("aid", Config.YYWL_APP_ID);
                params.put("is_no_app", 1);
                request("/toca.php?act=onhide", params.toJSONString(), null);
                // The current name is cleared even when the hidden name differs from it.
                HttpUtils.sub_game_name = "";
            }
        }
    }

    /**
     * 小游戏隐藏
     */
    public static void onSubGameHide() {
        //计算时间差
        long nowtime = System.currentTimeMillis();
        // Uses the single shared start time and current name rather than the per-name map, then
        // resets the start time to now.
        int staySeconds = (int)(((nowtime - sub_game_show_time) / 1000));
        sub_game_show_time = nowtime;
        JSONObject params = getPublicArgs();
        params.put("stayorleave_second", staySeconds);
        params.put("sub_game_name", sub_game_name);
        params.put("act", "onhide");
        params.put("aid", Config.YYWL_APP_ID);
        params.put("is_no_app", 1);
        request("/toca.php?act=onhide", params.toJSONString(), null);
        HttpUtils.sub_game_name = "";
    }

    /**
     * 0 until the first call, which only records the time; lastStaySeconds therefore stays 0 for
     * that first call.
     */
    private static long sendTime = 0;
    private static int lastStaySeconds = 0;
    /**
     * Returns the seconds since the previous call. For example, with onResume at 100 s and onPause
     * at 160 s, onPause gets 60, which is time in the foreground. The value computed on resume
     * measures background time and is discarded.
     */
    public static int getStayorleaveSecond() {

        if(sendTime == 0) {
            sendTime = System.currentTimeMillis();
        } else {
            long time = System.currentTimeMillis();
            lastStaySeconds = (int) ((time - sendTime) / 1000L);
            sendTime = time;
        }
        return lastStaySeconds;
    }



    public static void onResume() {
        //计算时间差
        getStayorleaveSecond();
        // Restarts the scene timer, and the per-name entry for the current sub-game, so time spent
        // in the background is not counted toward the scene.
        sub_game_show_time = System.currentTimeMillis();
        if(!sub_game_name.isEmpty()) {
            sceneTime.put(sub_game_name, sub_game_show_time);
        }
    }


    /**
     * Does nothing; the pause and resume hooks handle all the timing.
     */
    public static void onStop() {

    }


    public static void onPause() {
        // Must pair with onResume's call: this value is the time since the last resume or pause,
        // in whole seconds.
        int staySeconds = getStayorleaveSecond();
        JSONObject params = getPublicArgs();
        params.put("stayorleave_second", staySeconds);
        // sub_game_name carries the app id here, so this event reports the whole app's stay, and
        // any active sub-game is reported in the separate stay_scene fields.
        params.put("sub_game_name", Config.YYWL_APP_ID);
        params.put("act", "onhide");
        if(!sub_game_name.isEmpty()) {
            //当前间场景
            long nowtime = System.currentTimeMillis();
            // Counts from the last show or resume without resetting the start time; onResume
            // resets it when the app comes back.
            int sceneStaySeconds = (int)(((nowtime - sub_game_show_time) / 1000));
            params.put("stay_scene_name", sub_game_name);
            params.put("stay_scene_second", sceneStaySeconds);
        }
        request("/toca.php?act=onhide", params.toJSONString(), null);
    }

    /**
     * Does nothing.
     */
    public static void getDefaultLoginData(){
    }

  //找回请求
    static public void findUserBack(final HttpResponseCall callback) {
        // Builds its own body instead of using getPublicArgs, so there are no a, z or api_version
        // fields; mac here comes from UUtils, not from this class's getMacAddress.
        final LoginIdentity loginIdentity = resolveLoginIdentity();
        JSONObject object = new JSONObject();
        object.put("app_type",1);
        object.put("type",1);
        object.put("userid",loginIdentity.userId);
        object.put("app_id",Config.YYWL_APP_ID);
        object.put("mac",UUtils.getMacAddress());
        object.put("version", "1.0.11");
        request("/erge_api.php?act=find_user_back", object.toJSONString(), new HttpResponseCall() {
            @Override
            public void onResponse(Object data) {
                if(data != null){
                    JSONObject jsonDAta = JSON.parseObject(data.toString());
                    if(jsonDAta != null){
                        // A non-null reply is merged into the stored login data, and the callback
                        // receives the raw reply string afterwards.
                        DataManager.getInstance().updateLoginData(jsonDAta);
                    }

                }
                if (callback != null)
                    callback.onResponse(data);
            }

            @Override
            public void onError(Exception e) {
                Log.e("jsw", "findUserBack 后端错误 : " + e.getMessage());
                if (callback != null)
                    callback.onError(e);
            }
        });
    }

    // 登录身份
    private static final class LoginIdentity {
        /**
         * All fields are final, so one instance is a fixed snapshot. userType is always one of the
         * androidid or google constants, and androidId is the device id in both cases.
         */
        final String userId;
        final String userType;
        final String androidId;

        LoginIdentity(String userId, String userType, String androidId) {
            this.userId = userId;
            this.userType = userType;
            this.androidId = androidId;
        }
    }


}
