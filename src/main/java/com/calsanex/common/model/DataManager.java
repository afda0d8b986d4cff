/*
 * Keeps one process-wide store for app state: a key/value cache backed by MMKV, the login payload
 * from the server, ad-configuration defaults, and the recharge product list. Values set through
 * set() are cached in AllData and also written to MMKV when the key and value type allow it, and
 * the typed getters load a missing key from MMKV before falling back to 0, false or "".
 * setLoginData() must run before updateLoginData() and before the VIP, free-ad and server-config
 * checks can see anything but defaults. The ad gating methods combine login flags, server config
 * with DYNAMIC_CONFIG fallbacks, install age and runtime-only stop flags. Recharge data goes from
 * the server list through a store price lookup into a priced list that then replaces it in
 * getRecharges().
 */
package com.calsanex.common.model;

import android.app.Application;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mmkv.MMKV;
import com.calsanex.common.ui.UIHelper;
import com.calsanex.common.utils.DateTimeUtils;
import com.calsanex.common.utils.ReflectionCallUtil;
import com.calsanex.common.utils.UUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wendu.dsbridge.CompletionHandler;

/**
 * 全局数据
 */
public class DataManager {

    /**
     * Its default in DYNAMIC_CONFIG is a two-element list rather than an int, so it is read with
     * getServerAdConfigArray, not getServerAdConfig.
     */
    public static  final String DC_COMMENT="dc_comment";

    public static  final String DC_SCORE_WINDOW="dc_score_window";

    public static  final String DC_NEWUSER_ONLYVIDEO="dc_newuser_onlyvideo";

    public static  final String DC_PAGE_STAY_TIME="dc_page_stay_time";

    public static  final String DC_PB="dc_pb_store_and_juzhen";

    public static  final String DC_AGE_REPORT="dc_age_report";

    public static  final String DC_AGE_TIP="dc_age_tip";

    public static  final String DC_CENTER="dc_center";

    public static  final String AD_TIME_LOW_3MIN = "ad_time_low_3min";

    public static  final String AD_TIME_OVER_5MIN = "ad_time_over_5min";
    public static  final String DC_OPEN_USERLOG="dc_open_userlog";

    public static  final  String DC_OCEANENGINE = "dc_oceanengine";

    public static  final  String DC_PRIVACY="dc_Privacy";

    public static  final String DC_BANNER = "dc_banner";
    public static  final String DC_SPLASH = "dc_splash";
    public static  final String DC_IN = "dc_in";
    public static  final String DC_NATIVE = "dc_native";

    public static  final String DC_GAMECENTER = "dc_a_gamecenter";

    //通用开关
    public static  final String DC_SWITCH = "dc_switch";

    //安卓vivo插屏开关
    public static  final String DC_VIVO_OPPO_ADINIT = "dc_vivo_oppo_adinit";

    //banner刷新时间
    public static  final String DC_BANNERTIME = "dc_bannertime";

    //构造函数私有化
    private DataManager() {}

    /**
     * Created lazily by getInstance() and never reset, so all callers share one cache and one
     * login payload.
     */
    private static DataManager instance = null;

    //后台通用配置
    public static Map<String, Object> DYNAMIC_CONFIG = new HashMap<String, Object>(){{
        // Fallback values for getServerAdConfig and getServerAdConfigArray when the server's
        // dynamic_cfg lacks a key. Every value here is an Integer except DC_COMMENT's list.
        put(DC_BANNER, 2);
        put(DC_SPLASH, 1);
        put(DC_IN, 0);
        put(DC_NATIVE, 0);

        put(DC_BANNERTIME, 20);
        put(DC_GAMECENTER, 0);

        put(DC_PB, 0);

        put(AD_TIME_OVER_5MIN, 1);
        put(AD_TIME_LOW_3MIN, 1);
        ///oce 新增字段
        put(DC_OCEANENGINE,100);
        put(DC_OPEN_USERLOG,1);
        put(DC_SWITCH,0);
        // These keys are declared further down, but they are compile-time string constants, so
        // their values are available here.
        put(DC_AD_STRATEGY,0);
        put(DC_VIVO_OPPO_ADINIT,1);
        put(DC_PRIVACY,1);
        put(DC_CENTER,0);

        put(DC_AGE_TIP,0);
        put(DC_AGE_REPORT,0);


        // Kept as a list so getServerAdConfigArray can return it. getServerAdConfig on this key
        // fails its int cast and returns 0 from its catch block.
        put(DC_COMMENT,new ArrayList(){{
                    add(20);//使用次数
                    add(3);//几天
                }}
        );

        put(DC_SCORE_WINDOW,2);

        put(DC_NEWUSER_ONLYVIDEO,0);
        put(AD_INT_TIME,300);


        put(DC_SDELAY,0);
        put(DC_SPLASH_DAY,0);
        put(DC_BANNER_POS,0);
        put(DC_CYAD,1);

        put(DC_AD_TYPE,0);
        put(DC_NODE_CLICKNUM,0);
        put(DC_VERSION_TIP_HIDE,0);
        put(DC_B_MAX_NUM,0);
        put(DC_B_WAIT_TIME,300);

        put(DC_H_OPEN,0);
        put(DC_H_CPREC,0);

        put(DC_QZ_INT,0);
        put(DC_H2_OPEN,0);
        put(DC_H2_CPREC,0);
        put(DC_BANNERMREC,0);
        put(DC_AD_TEST_TYPE,0);
        put(DC_ADMOB_PROBABILITY,50);
        put(DC_AD_INTERSTITIAL_ENABLED,0); // 0 使用广点通(兜底) 1 使用 admob(根据上面的概率)
     }};

    public static  final String DC_SDELAY = "dc_sdelay";
    public static  final String DC_SPLASH_DAY = "dc_splash_day";

    //banner位置全局配置
    public static  final String DC_BANNER_POS = "dc_banner_pos";

    public static  final String DC_CYAD = "dc_cyad";

    //广告开关 大开关
    public static  final String DC_AD_TYPE = "dc_ad_type";

    //无广点击次数 无广告显示 关闭所有广告
    public static  final String DC_NODE_CLICKNUM = "dc_noad_clicknum";

    //强制更新弹出提示
    public static  final String DC_VERSION_TIP_HIDE = "dc_version_tip_hide";
    //Banner展示数量
    public static  final String DC_B_MAX_NUM = "dc_b_max_num";

    //Banner 等待时间 分钟
    public static  final String DC_B_WAIT_TIME = "dc_b_wait_time";

    public static  final String AD_INT_TIME = "ad_int_time";

    //自定义广告开启
    public static  final String DC_H_OPEN = "dc_h_open";
    public static  final String DC_H_URL = "dc_h_url";

    /**
     * 库存广告
     */
    public static  final String DC_H_CPREC = "dc_h_cprec";

    /**
     * 第二种自定义广告开关
     */
    public static  final String DC_H2_OPEN = "dc_h2_open";

    /**
     * 第二种自定义广告 库存
     */
    public static  final String DC_H2_CPREC = "dc_h2_cprec";

    public static  final String DC_QZ_INT = "dc_qz_int";


    /**
     * 弹窗banner和其他
     */
    public static  final String DC_BANNERMREC = "dc_bannermrec";

    public static  final String DC_AD_TEST_TYPE = "dc_ad_test_type";

    public static  final String DC_ADMOB_PROBABILITY = "dc_admob_probability";

    public static  final String DC_AD_INTERSTITIAL_ENABLED = "dc_ad_interstitial__enabled";

    /**
     * 为自适应就是大开关
     */
    public static final String DC_AD_STRATEGY = "dc_ad_strategy";


    /**
     * Guards the lazy creation in getInstance(); every call takes this lock, not only the first.
     */
    private static final Object sLock = new Object();
    public static DataManager getInstance() {
        synchronized (sLock){
            if (instance == null) {
                instance = new DataManager();
            }
            return instance;
        }
    }


    /**
     * Must run before any persistence. Until then mmkv is null, so set() only updates memory and
     * the getters cannot load saved values.
     */
    public void initMMKV(Application application) {
        MMKV.initialize(application);
        mmkv = MMKV.defaultMMKV();
    }

    public static  final String KEY_TEMP_OPEN_ID = "tempOpenId";
    /**
     * Null until initMMKV(). persistValue and loadPersistedValue check for null and quietly do
     * nothing.
     */
    private MMKV mmkv;
    /**
     * Parsed login payload from setLoginData(). Null means not logged in, and most login-based
     * checks then fall back to defaults or false.
     */
    protected JSONObject mAndroidLoginData = null;
    /**
     * In-memory cache for every key passed to set() and every value loaded from MMKV. Values
     * loaded from MMKV arrive as strings and are converted by the typed getters.
     */
    protected JSONObject AllData = new JSONObject();

    public String googlePushToken = "";

    public static  final String KEY_BRIDGE_USER_ID = "bridge_userid";
    public static  final String KEY_LAST_LOGIN_USER_ID = "last_login_userid";
    public static  final String KEY_LAST_LOGIN_USER_ID_TYPE = "last_login_userid_type";

    // 仅在运行期有效、不写入 MMKV 的键
    private static final Set<String> RUNTIME_ONLY_KEYS = new HashSet<>(Arrays.asList(
            "CURRENT_SCENE_NAME",
            "IS_SHOP_SCENE",
            "adIsStop",
            "adIsStopBannerAd"
    ));


    /**
     * Always updates memory first, so even values that are never persisted can be read back during
     * this run.
     */
    public void set(String key, Object v) {
        AllData.put(key, v);
        if (shouldPersistKey(key, v)) {
            persistValue(key, v);
        }
    }

    /**
     * Runtime-only keys and empty keys are never written. Values of other types, such as custom
     * objects, stay in memory only.
     */
    private boolean shouldPersistKey(String key, Object v) {
        if (TextUtils.isEmpty(key) || RUNTIME_ONLY_KEYS.contains(key)) {
            return false;
        }
        return v == null
                || v instanceof String
                || v instanceof Number
                || v instanceof Boolean
                || v instanceof JSONObject
                || v instanceof com.alibaba.fastjson.JSONArray
                || v instanceof List
                || v instanceof Map;
    }

    /**
     * Mirrors the key check in shouldPersistKey so runtime-only keys are never restored from a
     * previous run.
     */
    private boolean shouldLoadPersistedKey(String key) {
        return !TextUtils.isEmpty(key) && !RUNTIME_ONLY_KEYS.contains(key);
    }

    /**
     * Scalars are stored as their string form, so Boolean true becomes "true" and Integer 5
     * becomes "5". Collections and JSON objects are stored as JSON text.
     */
    private void persistValue(String key, Object v) {
        if (mmkv == null) {
            return;
        }
        String encodedValue;
        // A null value is saved as an empty string, so after a restart the key exists and holds ""
        // rather than null.
        if (v == null) {
            encodedValue = "";
        } else if (v instanceof String || v instanceof Number || v instanceof Boolean) {
            encodedValue = String.valueOf(v);
        } else {
            encodedValue = JSON.toJSONString(v);
        }
        mmkv.encode(key, encodedValue);
    }

    /**
     * Returns true only when the key is allowed and MMKV has it. The caller then reads the value
     * from AllData.
     */
    private boolean loadPersistedValue(String key) {
        if (!shouldLoadPersistedKey(key) || mmkv == null || !mmkv.containsKey(key)) {
            return false;
        }
        String encodedValue = mmkv.decodeString(key, "");
        // Stored as the raw string. The typed getters convert it, and getJSONObjetc replaces it
        // with a parsed object.
        AllData.put(key, encodedValue);
        return true;
    }

    /**
     * Returns 0 both when the key is absent everywhere and when it is present but not set.
     * Example: after set("n", 7) and a restart, MMKV yields "7" and this returns 7.
     */
    public int getIntValue(String key) {
        if (!AllData.containsKey(key)) {
            loadPersistedValue(key);
        }
        if (AllData.containsKey(key)) {
            return AllData.getIntValue(key);
        }else{
            return 0;
        }
    }


    /**
     * Same lookup order as getIntValue: memory first, then MMKV, then 0.
     */
    public long getLongValue(String key) {
        if (!AllData.containsKey(key)) {
            loadPersistedValue(key);
        }
        if (AllData.containsKey(key)) {
            return AllData.getLongValue(key);
        }else{
            return 0;
        }
    }

    /**
     * Only "1" and "true" (any case) count as true. "0", "yes", "2", an empty string or a stored
     * null all give false.
     */
    public boolean getBoolean(String key) {
        if (!AllData.containsKey(key)) {
            loadPersistedValue(key);
        }
        if (AllData.containsKey(key)) {

            // Reading as a string lets Boolean true, Integer 1, and the persisted forms "true" and
            // "1" all pass the same test.
            String val = AllData.getString(key);
            if ("1".equals(val) || "true".equalsIgnoreCase(val)){
                return true;
            }else {
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * Unlike the numeric getters, returns "" rather than 0 when the key is absent in both memory
     * and MMKV.
     */
    public String getStringValue(String key) {
        if (AllData.containsKey(key)) {
            return AllData.getString(key);
        }
        if (loadPersistedValue(key)) {
            return AllData.getString(key);
        }
        return "";
    }

    /**
     * Null is stored as "" so the persisted value and later reads stay non-null.
     */
    public void setBridgeUserId(String userId) {
        set(KEY_BRIDGE_USER_ID, userId == null ? "" : userId);
    }

    public String getBridgeUserId() {
        return getStringValue(KEY_BRIDGE_USER_ID);
    }

    /**
     * Both parts are always written together, with null replaced by "", so the saved id and type
     * stay paired.
     */
    public void setLastLoginIdentity(String userId, String userType) {
        set(KEY_LAST_LOGIN_USER_ID, userId == null ? "" : userId);
        set(KEY_LAST_LOGIN_USER_ID_TYPE, userType == null ? "" : userType);
    }

    public String getLastLoginUserId() {
        return getStringValue(KEY_LAST_LOGIN_USER_ID);
    }

    public String getLastLoginUserIdType() {
        return getStringValue(KEY_LAST_LOGIN_USER_ID_TYPE);
    }


    /**
     * Handles both a JSONObject set in memory and a JSON string loaded from MMKV. Any other type,
     * such as a plain Map, gives null.
     */
    public JSONObject getJSONObjetc(String key) {
        if (!AllData.containsKey(key)) {
            loadPersistedValue(key);
        }
        if (AllData.containsKey(key)) {
            Object value = AllData.get(key);
            if (value instanceof JSONObject) {
                return (JSONObject) value;
            }
            if (value instanceof String) {
                try {
                    JSONObject jsonObject = JSON.parseObject((String) value);
                    // Caches the parsed object in place of the string, so later calls return this
                    // same object and changes to it are visible to other readers.
                    AllData.put(key, jsonObject);
                    return jsonObject;
                } catch (Exception e) {
                    Log.e("jsw", "getJSONObjetc parse error: " + key, e);
                }
            }

        }
        return null;
    }

    /**
     * True once setLoginData() has parsed a non-null payload.
     */
    public boolean isAndroidLogin() {
        return (mAndroidLoginData != null);
    }

    public JSONObject getAndroidLoginData() {
        return mAndroidLoginData;
    }

    /**
     * Parses the string form of the argument, so either a JSONObject or a JSON text works. It
     * records the server clock, sets the static heartbeat interval, and persists "is_show" as
     * isOnlineVersion. When "is_show" is absent, a null is stored, so getBoolean later reads
     * false.
     */
    public void setLoginData(Object object){
        if (object != null) {
            mAndroidLoginData =  JSON.parseObject(object.toString());
            if(mAndroidLoginData != null){
                if (mAndroidLoginData.containsKey("cur_time")) {
                    // cur_time is in seconds and is paired with the local time in seconds when it
                    // was received, so getServerTime() can advance it.
                    serverTime = mAndroidLoginData.getLong("cur_time");
                    pretime = System.currentTimeMillis()/1000;
                }
                if (mAndroidLoginData.containsKey("heart_interval")) {
                    heart_interval = mAndroidLoginData.getIntValue("heart_interval");
                }
                // Checked after heart_interval, so when "getbed" is present the interval is zero
                // whatever the server sent.
                if (mAndroidLoginData.containsKey("getbed")) {
                    heart_interval = 0;
                }
                set("isOnlineVersion",mAndroidLoginData.getBoolean("is_show"));
            }
        }
    }

    /**
     * Merges a partial server update into the existing login payload, so setLoginData() must have
     * run first. A top-level unlock_sub_game is handled after extra_data and replaces the
     * extra_data just stored with a new object holding only unlock_sub_game.
     */
    public void updateLoginData(JSONObject message){
        if(message == null){
            return;
        }
        // The user id goes into the shared cache under tempOpenId and is also persisted.
        if (message.containsKey("userid")) {
            String userid = message.getString("userid");
            DataManager.getInstance().set(KEY_TEMP_OPEN_ID, userid);
        }
        // A positive alltheme_rooms expiry inside extra_data is copied to vip_endtime, which
        // getIsVip() compares against server seconds.
        if (message.containsKey("extra_data")){
            JSONObject extraData = message.getJSONObject("extra_data");
            if (extraData.containsKey("unlock_sub_game") && extraData.getJSONObject("unlock_sub_game").containsKey("alltheme_rooms")){
                Long free_ad = extraData.getJSONObject("unlock_sub_game").getLong("alltheme_rooms");
                if (free_ad > 0){
                    mAndroidLoginData.put("vip_endtime", free_ad);
                }
            }
            mAndroidLoginData.put("extra_data", extraData);

        }
        // The unlock data is deep-copied through a JSON round trip, so later changes to message do
        // not reach the stored payload.
        if (message.containsKey("unlock_sub_game")) {
            if (message.getJSONObject("unlock_sub_game").containsKey("alltheme_rooms")) {
                Long alltheme_rooms = message.getJSONObject("unlock_sub_game").getLong("alltheme_rooms");
                if (alltheme_rooms > 0) {
                    mAndroidLoginData.put("vip_endtime", alltheme_rooms);
                }
            }
            JSONObject extra_data = new JSONObject();
            extra_data.put("unlock_sub_game", JSON.parse(message.getJSONObject("unlock_sub_game").toJSONString()));
            mAndroidLoginData.put("extra_data", extra_data);
        }

        // Written both at the top level and under "data" when present, because getAdSwitchConfig()
        // prefers the copy under "data".
        if (message.containsKey("is_show_types")) {
            JSONArray jsonArray = message.getJSONArray("is_show_types");
            if (jsonArray != null) {
                mAndroidLoginData.put("is_show_types", jsonArray);
                if (mAndroidLoginData.containsKey("data")) {
                    mAndroidLoginData.getJSONObject("data").put("is_show_types", jsonArray);
                }
            }
        }
        if (message.containsKey("coin")) {
            mAndroidLoginData.put("coin", message.getIntValue("coin"));
        }

        // Only a positive value is applied, so this update can extend or set an expiry but never
        // clear one.
        if (message.containsKey("vip_endtime")){
            Long m = message.getLong("vip_endtime");
            if (m > 0){
                mAndroidLoginData.put("vip_endtime", m);
            }
        }
        // Runs after every non-null update, so ad state is re-evaluated even when no field
        // changed.
        UIHelper.checkClearAds();
    }






    //登录时服务器返回的时间(秒)
    public long serverTime = 0;
    //记录服务器时间时的本地时间(秒)
    public long pretime = 0;

    /**
     * Returns seconds. Before login it is plain local time. After login it is the server time plus
     * the local seconds elapsed since then. Example: serverTime 1000 recorded at pretime 500,
     * local now 530, gives 1030.
     */
    public long getServerTime() {
        long st =  (long) Math.floor(System.currentTimeMillis()/1000);
        if (serverTime > 0) {
            long cha = st - pretime;
            // If the local clock was set back after login, elapsed time counts as zero, so the
            // result never drops below the server time.
            if (cha < 0) {
                cha = 0;
            }
            st = serverTime + cha;
        }
        return st;
    }



    /**
     * Counts as VIP while vip_endtime in seconds is later than getServerTime(). Example:
     * vip_endtime 2000 and server time 1990 gives true; 2000 gives false.
     */
    public boolean getIsVip(){
        boolean isOnlineVersion = getBoolean("isOnlineVersion");
        // isOnlineVersion is false when never set, so before setLoginData() every user is treated
        // as VIP.
        if(!isOnlineVersion){
            //非上架版本直接视为VIP
            return true;
        }
        try {
            if (DataManager.getInstance().isAndroidLogin()) {
                JSONObject androidLoginData = DataManager.getInstance().getAndroidLoginData();
                if (androidLoginData == null)
                    return false;
                long vipEndTime = androidLoginData.getLongValue("vip_endtime");
                if (vipEndTime - getServerTime() > 0) {
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 是否免各种SDK广告
     * @return
     */
    public boolean isFreeAd() {
        // Ad-free while extra_data.unlock_sub_game.free_ad in seconds is later than the server
        // clock. This is separate from the VIP expiry, and isClearAds() combines the two.
        if (!isAndroidLogin()) {
            return false;
        }
        try {
            JSONObject androidLoginData = mAndroidLoginData;
            if (androidLoginData != null) {
                JSONObject jsonObject = androidLoginData;
                if (jsonObject.containsKey("extra_data")) {
                    Object object = jsonObject.get("extra_data");
                    if (object instanceof JSONObject) {
                        JSONObject tObject = jsonObject.getJSONObject("extra_data");
                        if (tObject.containsKey("unlock_sub_game")) {
                            JSONObject rObj = tObject.getJSONObject("unlock_sub_game");
                            if (rObj.containsKey("free_ad")) {
                                long t = rObj.getLongValue("free_ad");
                                // Strictly less than, so at the exact expiry second ads are no
                                // longer free.
                                if (DataManager.getInstance().getServerTime() < t) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }catch (JSONException e){
            Log.e("jsw", "isFreeAd: ", e);
        }
        return false;
    }

    /*
     * 根据当前的时间和某一天来判断日期的天数差异
     * 1.构造日期格式
     * 2.参数是当前的时间和某一天且是毫秒单位
     * 3.获取相差天数
     * */
    public int getDayInterval(long now,long createDate) {

        // Both times are formatted to yyyyMMdd and parsed back, which drops the time of day in the
        // default time zone. The result counts calendar days, not 24-hour spans: 23:00 on one day
        // to 01:00 the next gives 1. A parse failure gives 0.
        //string 转date
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

        //date转String
        Date beginDate = new Date(createDate);
        Date toDayDate = new Date(now);
        String startDate = dateFormat.format(beginDate);
        String endDate = dateFormat.format(toDayDate);

        // Math.round absorbs days that are not exactly 24 hours long: a 23-hour day gives 0.958,
        // which rounds to 1.
        int intervalDays = 0;
        Date startDay;
        Date endDay;
        try {
            startDay = dateFormat.parse(startDate);
            endDay = dateFormat.parse(endDate);
            //减完除以天的毫秒数
            intervalDays = (int)Math.round((endDay.getTime() - startDay.getTime()) / (double)(60 *60 *24 * 1000));
        }catch (Exception e) {
            // 解析失败时返回0
        }

        return intervalDays;
    }

    /**
     * FIRST_OPPEN_TIME_01 is read as milliseconds. If it was never set, it is 0 and the interval
     * is counted from the epoch, which gives a very large day count.
     */
    public int getDayIntervalWithAppInstallTime(){
        Log.d("Adlogic", "getDayIntervalWithAppInstallTime: " + getLongValue("FIRST_OPPEN_TIME_01"));

        return getDayInterval(System.currentTimeMillis(), getLongValue("FIRST_OPPEN_TIME_01"));
    }


    /**
     * Reads coin from the login payload. updateLoginData() keeps it current, and it is 0 before
     * login.
     */
    public int getCoin() {
        if(mAndroidLoginData!=null){
            return mAndroidLoginData.getIntValue("coin");
        }
        return 0;
    }


    /**
     * Writes into dynamic_cfg when present, otherwise directly into cfg. Nothing is written if
     * "data" or "cfg" is missing or there is no login payload. Only a dynamic_cfg entry is read
     * back by getServerAdConfig.
     */
    public void setServerAdConfig(String key, int value) {
        if (mAndroidLoginData != null) {
            if (mAndroidLoginData.containsKey("data")) {
                JSONObject data = mAndroidLoginData.getJSONObject("data");
                if (data.containsKey("cfg")) {
                    JSONObject cfg = data.getJSONObject("cfg");
                    if (cfg.containsKey("dynamic_cfg")) {
                        JSONObject jsonObject = cfg.getJSONObject("dynamic_cfg");
                        jsonObject.put(key, value);
                    }else{
                        // Values written here are not read by getServerAdConfig, which looks only
                        // inside dynamic_cfg before falling back to DYNAMIC_CONFIG.
                        data.getJSONObject("cfg").put(key, value);
                    }
                }
            }
        }
    }


    /**
     * Lookup order is login.data.cfg.dynamic_cfg[key], then DYNAMIC_CONFIG[key], then 0. Example:
     * with no login, DC_BANNERTIME gives 20. Any exception, including a failed int cast, also
     * gives 0.
     */
    public int getServerAdConfig(String key) {
        try {
            int value = 0;
            if (mAndroidLoginData != null) {
                if (mAndroidLoginData.containsKey("data")) {
                    JSONObject data = mAndroidLoginData.getJSONObject("data");
                    if (data.containsKey("cfg")) {
                        JSONObject cfg = data.getJSONObject("cfg");
                        if (cfg.containsKey("dynamic_cfg")) {
                            JSONObject dyCfg = cfg.getJSONObject("dynamic_cfg");
                            if (dyCfg.containsKey(key)) {
                                value = dyCfg.getIntValue(key);
                            } else {
                                if (DYNAMIC_CONFIG.containsKey(key)) {
                                    // The cast unboxes an Integer, so a non-int default such as
                                    // DC_COMMENT's list throws here and the catch returns 0.
                                    value = (int) DYNAMIC_CONFIG.get(key);
                                }
                            }
                        } else {
                            if (DYNAMIC_CONFIG.containsKey(key)) {
                                value = (int)DYNAMIC_CONFIG.get(key);
                            }
                        }
                    } else {
                        if (DYNAMIC_CONFIG.containsKey(key)) {
                            value = (int)DYNAMIC_CONFIG.get(key);
                        }
                    }
                } else {
                    if (DYNAMIC_CONFIG.containsKey(key)) {
                        value = (int)DYNAMIC_CONFIG.get(key);
                    }
                }
            } else {
                if (DYNAMIC_CONFIG.containsKey(key)) {
                    value = (int)DYNAMIC_CONFIG.get(key);
                }
            }
            return value;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * A server array is copied element by element into a new list. The fallback returns the
     * DYNAMIC_CONFIG entry itself, not a copy, so changing it changes the default. A key with no
     * default gives null.
     */
    public ArrayList<Object> getServerAdConfigArray(String key) {
        if (mAndroidLoginData != null) {
            if (mAndroidLoginData.containsKey("data")) {
                JSONObject data = mAndroidLoginData.getJSONObject("data");
                if (data.containsKey("cfg")) {
                    JSONObject cfg = data.getJSONObject("cfg");
                    if (cfg.containsKey("dynamic_cfg")) {
                        JSONObject dyCfg = cfg.getJSONObject("dynamic_cfg");
                        if (dyCfg.containsKey(key)) {
                            JSONArray serverArray = dyCfg.getJSONArray(key);
                            ArrayList<Object> values = new ArrayList<>();
                            for (int i = 0; i < serverArray.size(); i++) {

                                values.add(serverArray.get(i));
                            }
                            return values;
                        }
                    }
                }
            }
        }
        // Only DC_COMMENT has a list default, so for it this gives [20, 3] when the server sends
        // nothing.
        return (ArrayList<Object>) DYNAMIC_CONFIG.get(key);
    }



    /**
     * Static and shared by all callers. setLoginData() overwrites it and sets it to 0 when
     * "getbed" is present.
     */
    public static int heart_interval = 60;


    public static  int getbed = 0;

    /**
     * 当前任务的Index
     */
    public static int c_task_id = -1;
    /**
     * 缓存心跳包
     */
    public static JSONObject heartDataCache = null;

    /**
     * Returns the first unlock_sub_game key whose expiry, given in seconds and converted to
     * milliseconds here, makes DateTimeUtils.DateDifference return -1. Keys are visited in the
     * map's iteration order. Any exception, such as a null expiry, gives null.
     */
    public String getBeforExpiringSubscription() {
        try {
            JSONObject mAndroidLoginData = DataManager.getInstance().getAndroidLoginData();
            if (mAndroidLoginData != null && mAndroidLoginData.containsKey("extra_data")) {
                Object object = mAndroidLoginData.get("extra_data");
                if (object instanceof JSONObject) {
                    JSONObject tObject = mAndroidLoginData.getJSONObject("extra_data");
                    if (tObject.containsKey("unlock_sub_game")) {
                        JSONObject rObj = tObject.getJSONObject("unlock_sub_game");
                        for (String key : rObj.keySet()) {

                            // The value is treated as seconds since the epoch, matching the other
                            // expiry fields in the login payload.
                            Long endSubTime = rObj.getLong(key);

                            int day =  DateTimeUtils.DateDifference( endSubTime*1000, System.currentTimeMillis());
                            if( day == -1){
                                return key;
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Guards swapping and copying both recharge lists. It does not cover the RechargeData objects
     * inside them.
     */
    private final Object rechargeLock = new Object();
    /**
     * The server's product list. getProductList() always reads this one, even after a priced list
     * exists.
     */
    private List<RechargeData> recharges = new ArrayList<RechargeData>();
    /**
     * Priced list from the store lookup. Once non-null, getRecharges() returns it instead of the
     * server list.
     */
    private List<RechargeData> rechargesNative = null;
    /**
     * A product_id of the form "sku;;;sub" keeps the full id and also records the part after ";;;"
     * as sub_product_id. Example: "pro_a;;;month" gets sub_product_id "month".
     */
    public void saveRechargeData(JSONArray jsonArray){
        List<RechargeData> rechargeList = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            RechargeData recharge = JSON.parseObject(obj.toJSONString(), RechargeData.class);
            // An id with more than one ";;;" uses only the second part. Anything after it is
            // ignored.
            if(recharge.getProduct_id().indexOf(";;;") > -1){
                String[] parts = recharge.getProduct_id().split(";;;");
                recharge.setSub_product_id(parts[1]);
            }
            rechargeList.add(recharge);
        }
        // The list is built outside the lock and swapped in at once, so readers never see a partly
        // filled list.
        synchronized (rechargeLock) {
            recharges = rechargeList;
        }
    }

    /**
     * Copied under the lock so the caller's list can change later without affecting
     * getRecharges(). Passing null switches back to the server list.
     */
    public void saveNativeRechargeData(List<RechargeData> data) {
        synchronized (rechargeLock) {
            rechargesNative = data == null ? null : new ArrayList<>(data);
        }
    }

    /**
     * Returns a new list, but the RechargeData objects are shared, so setters called on them, as
     * in assembleRechargeData, change the stored entries.
     */
    public List<RechargeData> getRecharges(){
        synchronized (rechargeLock) {
            List<RechargeData> source = rechargesNative == null ? recharges : rechargesNative;
            return new ArrayList<>(source);
        }
    }

    /**
     * Matches on sub_game_id, not product_id, and returns the first match or null.
     */
    public RechargeData getRechargeDataBySubId(String subId){
        List<RechargeData> recharges = getRecharges();
        for (RechargeData recharge : recharges) {
            if(recharge.getSub_game_id().equals(subId)){
                return recharge;
            }
        }
        return null;
    }


    /**
     * Builds the store query list. The part before ";;;" is the store SKU, and duplicates are
     * removed in first-seen order. Example: "a;;;x", "a;;;y", "b" gives [a, b].
     */
    public ArrayList<String> getProductList() {
        List<RechargeData> snapshot;
        synchronized (rechargeLock) {
            snapshot = new ArrayList<>(recharges);
        }
        ArrayList<String> productList = new ArrayList<>();
        for (int i = 0; i < snapshot.size(); i++) {
            String product_id = snapshot.get(i).getProduct_id();
            if(product_id.indexOf(";;;") > -1){
                //真实的sku
                String[] tArray = product_id.split(";;;");
                product_id = tArray[0];
            }
            // Linear duplicate check, which is enough for the small product lists kept here.
            if (productList.indexOf(product_id) == -1) {
                productList.add(product_id);
            }
        }
        return productList;
    }


    /**
     * Last shop response from the server. getShopInfoNative() returns this same object and adds a
     * recharge array to it.
     */
    private JSONObject shopInfo = null;
    public void saveShopResponse(JSONObject data) {
        shopInfo = data;
    }

    /**
     * Raw store goods list. Only its presence and a fresh copy are used, by isHasGoogleGoodsInfo
     * and getShopInfoNative.
     */
    JSONArray googleGoodsArray = null;
    public void cacheGoogleGoodsInfo(JSONArray responseData) {
        googleGoodsArray = responseData;
    }

    public boolean isHasGoogleGoodsInfo() {
        return googleGoodsArray != null;
    }

    /**
     * Gives every product a default "$" price text, then overwrites price and text from the
     * matching store entry. Products with no match are still returned with the default. Because
     * getRecharges() shares its objects, these setters also change the stored list.
     */
    List<RechargeData> assembleRechargeData(JSONArray responseData) {
        List<RechargeData> data = getRecharges();
        List<RechargeData> buffer = new ArrayList<RechargeData>();
        for (RechargeData rechargeData : data) {
            rechargeData.setPriceText("$" + rechargeData.getPrice()); // 默认展示美金的价格
        }
        for (RechargeData rechargeData : data) {
            for (int i = 0; i < responseData.size(); i++) {
                JSONObject body = responseData.getJSONObject(i);
                // The store sku is compared with the full product_id, including any ";;;" suffix.
                if (!body.containsKey("sku") || !body.getString("sku").equals(rechargeData.getProduct_id())) {
                    continue;
                }
                if (!body.containsKey("priceCurrencyCode")) {
                    continue;
                }
                // Takes the currency symbol by removing digits, commas and dots from the display
                // price: "US$1,299.00" gives "US$". When nothing is left, the currency code is
                // used.
                String symbol = body.getString("price").replaceAll("\\d+|[,.]", "");
                if (TextUtils.isEmpty(symbol)) {
                    symbol = body.getString("priceCurrencyCode");
                }
                getInstance().set("symbol", symbol);
                // Micros are converted to units: 4990000 gives 4.99 and the text "US$4.99".
                // 5000000 gives 5.0, which equals its int part, so the text is "US$5".
                float price = body.getLongValue("price_amount_micros") * 1.0f / 1000000;
                int priceInt = (int) price;
                if (price == priceInt) {
                    rechargeData.setPrice(price);
                    rechargeData.setPriceText(symbol + "" + priceInt);
                } else {
                    rechargeData.setPrice(price);
                    rechargeData.setPriceText(symbol + "" + price);
                }
                break;
            }
            // Placed outside the inner loop so each product is added once whether or not a store
            // entry matched.
            buffer.add(rechargeData);
        }
        return buffer;
    }


    public interface GoogleRechargeDataListener {
        void onData(List<RechargeData> data);
    }
    /**
     * The listener gets null when there are no products, in which case it is called before this
     * method returns, or when the store returns nothing. On success the priced list is saved
     * first, so getRecharges() already returns it when onData runs.
     */
    public void generateRechargeData(GoogleRechargeDataListener listener) {
        ArrayList<String> productList = getProductList();
        // With no SKUs there is nothing to query, so the store call is skipped.
        if (productList.size() == 0) {
            listener.onData(null);
            return;
        }
        ReflectionCallUtil.getGoogleGoodsInfo(productList, new CompletionHandler<String>() {
            @Override
            public void complete(String retval) {
                // The store result can arrive as the literal text "null", so it is treated the
                // same as a missing result.
                if (retval == null || "null".equals(retval)) {
                    listener.onData(null);
                    return;
                }
                JSONArray responseData = JSON.parseArray(retval);
                List<RechargeData> retData = assembleRechargeData(responseData);
                // From here on getRecharges() prefers this priced list over the server list.
                saveNativeRechargeData(retData);
                listener.onData(retData);
            }

            @Override
            public void complete() {

            }

            @Override
            public void setProgressData(String value) {

            }
        });
    }

    /**
     * Always returns a shop object with data.recharge. When goods are cached, recharge is a fresh
     * copy of them. When a server response exists, that object is changed in place and returned.
     */
    public JSONObject getShopInfoNative() {
        JSONObject result;
        if (shopInfo == null) {
            result = new JSONObject();
            JSONObject data = new JSONObject();
            if (googleGoodsArray != null) {
                data.put("recharge", JSONArray.parseArray(googleGoodsArray.toJSONString()));
            } else {
                data.put("recharge", new JSONArray());
            }
            result.put("data", data);
        } else {
            // No copy is made, so the recharge array written below stays in shopInfo for later
            // calls.
            result = shopInfo;
            if (googleGoodsArray != null) {
                JSONObject data = result.getJSONObject("data");
                if (data == null) {
                    data = new JSONObject();
                    result.put("data", data);
                }
                data.put("recharge", JSONArray.parseArray(googleGoodsArray.toJSONString()));
            }
        }
        return result;
    }
    public String getShopInfoNativeJson() {
        JSONObject shopInfoN = getShopInfoNative();
        return shopInfoN == null ? "{}" : shopInfoN.toJSONString();
    }

    /**
     * Returns 1 when no product has this id, otherwise the first match's status.
     */
    public int getOrderdType(String product_id){
        int oType = 1;
        List<RechargeData> buffer = getRecharges();
        for (int j = 0; j < buffer.size(); j++) {
            if (buffer.get(j).getProduct_id().equals(product_id)) {
                //点击项目的商品状态
                oType = buffer.get(j).getStatus();
                break;
            }
        }
        return oType;
    }

    /**
     * Compares the full product_id, including any ";;;" suffix, and returns the first match or
     * null.
     */
    public RechargeData getRechargeDataById(String product_id){
        List<RechargeData> buffer = getRecharges();
        for (int j = 0; j < buffer.size(); j++) {
            if (buffer.get(j).getProduct_id().equals(product_id)) {
                return buffer.get(j);
            }
        }
        return null;
    }

    /**
     * Records the resume time in milliseconds. onPause leaves it unchanged.
     */
    public void onResume(){
        activityOnResumeTime = System.currentTimeMillis();
    }
    public void onPause(){

    }

    public long activityOnResumeTime = 0;

    /**
     * Ads are cleared for VIP users, including every user of a non-online build, and for anyone
     * with an active free_ad period.
     */
    public boolean isClearAds() {
        return getIsVip() || isFreeAd();
    }

    /**
     * Copies the login payload through JSON so that reading it cannot change the stored one. The
     * copy under "data" is preferred over the top-level is_show_types. The gating methods below
     * read index 1 for banners, 2 for interstitials and 5 for splash.
     */
    public JSONArray getAdSwitchConfig() {
        JSONObject androidLoginData = getAndroidLoginData();
        if (androidLoginData != null) {
            // Without a login payload, or with neither array present, the fixed seven-entry
            // fallback below is used.
            JSONObject config = JSON.parseObject(androidLoginData.toString());
            if (config.containsKey("data") && config.getJSONObject("data").containsKey("is_show_types")) {
                return config.getJSONObject("data").getJSONArray("is_show_types");
            } else if (config.containsKey("is_show_types")) {
                return config.getJSONArray("is_show_types");
            }
        }

        // 服务器没有数据的话使用兜底配置
        return JSONArray.parseArray("[1,1,1,0,2,1,0]");
    }

    /**
     * Passes only an online build for a non-VIP user. Every non-online build fails, because
     * getIsVip() treats it as VIP.
     */
    boolean commonCheck() {
        boolean isOnlineVersion = getBoolean("isOnlineVersion");
        if (isOnlineVersion && !getInstance().getIsVip()) {
            return true;
        }
        Log.d("ADLOGIC", "commonCheck: " + "RETURN ");
        return false;
    }

    /**
     * Checks run in this order: free-ad period, switch index 5, new-user block, install-day
     * threshold, then commonCheck(). The new-user block applies only when DC_NEWUSER_ONLYVIDEO is
     * 1 and fewer than 24 hours have passed since FIRST_OPPEN_TIME_01.
     */
    public boolean isOpenSplashAd(){
        if (getInstance().isFreeAd()) {
            Log.d("AdLogic", "isOpenBIAds: return isFreeAd");
            return false;
        }
        // 总开关
        if (getInstance().getAdSwitchConfig().getInteger(5) == 0) {
            Log.d("AdLogic", "isOpenBIAds: return is_show_type");
            return false;
        }
        // 安装于24小时内的用户不显示 0 不开启 1 开启
        if (getServerAdConfig(DataManager.DC_NEWUSER_ONLYVIDEO) == 1 && System.currentTimeMillis() - getLongValue("FIRST_OPPEN_TIME_01") < DateUtils.DAY_IN_MILLIS) {
            Log.d("AdLogic", "isOpenBIAds: return APP_LAUNCH_TIME");
            return false;
        }
        // 安装天数小于 dc_splash_day 时不显示开屏广告
        int dc_splash_day = getInstance().getServerAdConfig(DataManager.DC_SPLASH_DAY);
        // Example: dc_splash_day 2 and installed yesterday gives currentDay 1, so splash stays off
        // until the second calendar day. The default of 0 never blocks.
        int currentDay = getDayIntervalWithAppInstallTime();
        Log.d("AdLogic", "isOpenSplashAd dc_splash_day : " + dc_splash_day);
        Log.d("AdLogic", "isOpenSplashAd currentDay : " + currentDay);
        if (currentDay < dc_splash_day) {
            Log.d("AdLogic", "isOpenBIAds: return dc_splash_day");
            return false;
        }
        return commonCheck();
    }

    /**
     * banner 可能还需要特殊处理
     * @return
     */
    public boolean isOpenBIAds() {
        // adIsStopBannerAd is runtime-only, so this stop flag starts cleared on each launch. The
        // other checks follow the splash order, except for the install-day threshold.
        boolean adIsStopBannerAd = getBoolean("adIsStopBannerAd");
        if(adIsStopBannerAd){
            Log.d("AdLogic", "isOpenBIAds: return " + "whith adIsStopBannerAd .. ");
            return false;
        }
        if (getInstance().isFreeAd()) {
            Log.d("AdLogic", "isOpenBIAds: return isFreeAd");
            return false;
        }
        if (getInstance().getAdSwitchConfig().getInteger(1) == 0) {
            Log.d("AdLogic", "isOpenBIAds: return is_show_type");
            return false;
        }
        if (getInstance().getServerAdConfig(DataManager.DC_NEWUSER_ONLYVIDEO) == 1 && System.currentTimeMillis() - getLongValue("FIRST_OPPEN_TIME_01") < DateUtils.DAY_IN_MILLIS) {
            Log.d("AdLogic", "isOpenBIAds: return DC_NEWUSER_ONLYVIDEO");
            return false;
        }
        return commonCheck();
    }
    /**
     * Same gating as banners, but uses the runtime-only adIsStop flag and switch index 2.
     */
    public boolean isOpenInterstitialAd() {
        boolean adIsStop = getBoolean("adIsStop");
        if(adIsStop) {
            Log.e("ADLOGIC", "adIsStop: " + "RETURN ");
            return false;
        }
        if (isFreeAd()) {
            Log.d("ADLOGIC", "isOpenInterstitialAd: " + "RETURN FREE ");
            return false;
        }
        if (getAdSwitchConfig().getInteger(2) == 0) {
            Log.d("ADLOGIC", "isOpenInterstitialAd: " + "getAdSwitchConfig FREE ");
            return false;
        }
        if (getServerAdConfig(DataManager.DC_NEWUSER_ONLYVIDEO) == 1 && System.currentTimeMillis() - getLongValue("FIRST_OPPEN_TIME_01") < DateUtils.DAY_IN_MILLIS) {
            Log.d("ADLOGIC", "isOpenInterstitialAd: " + "安装小于24H FREE ");
            return false;
        }
        return commonCheck();
    }

    /**
     * Tests whether the fixed channel name "google" starts with the argument, so "goo" and
     * "google" match and an empty string also matches.
     */
    public boolean isChannel(String channel) {
        String channelName = "google";
        return channelName.startsWith(channel);
    }

    /**
     * Requires DC_CYAD to be 1, which is also its default, and a channel match from isChannel.
     */
    public boolean chuanyinInterstitialAdShow(){
        if(getServerAdConfig(DC_CYAD) == 1){
            return isChannel("chuanyin");
        }
        return false;
    }



    /**
     * Returns 0 for the first custom ad kind, 1 for the second, or -1 when both switches are 0.
     * When both are positive, their values are passed as weights to UUtils.weightedRandom.
     * Example: h_open 3 and h2_open 1.
     */
    public  int customAdType(){
        int h_open = getServerAdConfig(DataManager.DC_H_OPEN);
        int h2_open = getServerAdConfig(DataManager.DC_H2_OPEN);
        if(h_open > 0 && h2_open > 0){
            int[] arr = {h_open,h2_open};
            return UUtils.weightedRandom(arr);
        }else{
            if(h_open > 0){
                return 0;
            }
            if(h2_open > 0){
                return 1;
            }
        }
        return -1;
    }

    /**
     * 应用自定义广告大开关
     * @return
     */
    public boolean customAdApp(){
        // Always true.
        return true;
    }
}
