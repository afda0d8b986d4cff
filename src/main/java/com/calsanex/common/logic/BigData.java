/*
 * Keeps per-launch usage statistics in one shared instance, backed by the key-value storage of
 * DataManager. Init has to run at app start. It counts the open, records the launch time (the
 * first-ever launch time is stored only once), and then calls checkConsecutiveDay. That check
 * compares the stored previous-open time with this launch to update the login streak and the daily
 * push count, and it either resets or reloads two three-slot ad counters. The counters live in
 * lists and are written back as JSON text after each change, and the update and getter methods
 * work on that in-memory copy.
 */
package com.calsanex.common.logic;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.calsanex.common.model.DataManager;
import com.calsanex.common.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 大数据管理类
 */

public class BigData {

    /**
     * Storage keys under which the click and show counter lists are kept as JSON array text.
     */
    private static final String KEY_AD_CLICK_COUNT_INFO = "AdClickCountInfo";
    private static final String KEY_AD_SHOW_COUNT_INFO = "AdShowCountInfo";
    /**
     * Written only by the first Init that finds no stored value, so it keeps the first-ever launch
     * time in milliseconds.
     */
    public static final String APP_LAUNCH_TIME = "FIRST_OPPEN_TIME_01"; // app打开时间
    private static BigData instance;
    /**
     * Set by Init; appUserTime and checkConsecutiveDay both measure from it, so both depend on
     * Init having run first.
     */
    private long appLaunchTime; // 启动时间
    /**
     * In-memory fields only; the streak that survives restarts is the stored consecutiveDay key,
     * and the stored push count is DAY_PUSH_COUNT.
     */
    public int consecutiveDay = 1; // 连续登陆天数
    public int dayPushCount = 0; // 当天推送次数

    /**
     * Three counters indexed by ad type 0 to 2; null until checkConsecutiveDay or an update call
     * creates them.
     */
    public ArrayList<Integer> AdClickCountInfo = null;
    public ArrayList<Integer> AdShowCountInfo = null;


    /**
     * Created lazily; synchronized so two threads making the first call still share one instance.
     */
    public static synchronized BigData getInstance() {
        if (null == instance) {
            instance = new BigData();
        }

        return instance;
    }

    /**
     * Order matters: appLaunchTime must be set before checkConsecutiveDay, which uses it both for
     * the day difference and as the new previous-open time.
     */
    public void Init() {
        DataManager manager = DataManager.getInstance();
        int openAppCount = manager.getIntValue("AppOpenCount") + 1;
        manager.set("AppOpenCount", openAppCount);
        manager.set("isOnlineVersion", 1);

        appLaunchTime = System.currentTimeMillis();
        Log.d("Adlogic", "Init: " + appLaunchTime);
        long firstAppLunchTime = manager.getLongValue(APP_LAUNCH_TIME);
        // A stored zero means no first-launch time is recorded yet; later launches keep the first
        // value.
        if (firstAppLunchTime == 0) {
            manager.set(APP_LAUNCH_TIME, appLaunchTime);
        }

        checkConsecutiveDay();
    }


    /**
     * 进入应用的时间
     *
     * @return 秒
     */
    public int appUserTime() {

        long nowTime = System.currentTimeMillis();

        // Wall-clock difference in milliseconds since Init stamped appLaunchTime.
        long elapsedMs = nowTime - appLaunchTime;

        // elapsedMs / 1000 is long division and already truncates, so 90500 ms gives 90 seconds.
        return (int) Math.floor(elapsedMs / 1000);
    }

    /**
     * 检查连续登陆的天数
     */
    void checkConsecutiveDay() {

        DataManager manager = DataManager.getInstance();

        long preTime = 0;
        int saveConsecutiveDay = manager.getIntValue("consecutiveDay");
        preTime = manager.getLongValue("PRE_OPEN_APP_TIME");

        // No earlier open is recorded, so the streak starts at 1 and both counters start at zeros
        // that are written to storage.
        if (0 == preTime) { // 第一次
            this.initAdClickInfo();
            this.initAdShowCountInfo();

            saveConsecutiveDay = 1;
            preTime = appLaunchTime;

            manager.set("PRE_OPEN_APP_TIME", preTime);
            manager.set("consecutiveDay", saveConsecutiveDay);

            this.dayPushCount = 0; // 将当前推送重置为0

        } else {
            Integer resetPushCount = 0;

            // Day difference between the stored previous open and this launch, as DateDifference
            // reports it; for example, an open yesterday gives 1 and a streak of 3 becomes 4.
            int dayDifferent = DateTimeUtils.DateDifference(preTime, appLaunchTime);
            if (dayDifferent == 1) { // 相差一天

                preTime = appLaunchTime;
                manager.set("PRE_OPEN_APP_TIME", preTime);

                this.dayPushCount = 0; // 重置推送次数
                // PushManager.init reads this stored value into its own counter, so a new day only
                // starts from zero there if this reset ran first.
                manager.set("DAY_PUSH_COUNT", resetPushCount);

                saveConsecutiveDay += 1;

                //初始化点击次数
                this.initAdClickInfo();
                this.initAdShowCountInfo();

            } else if(dayDifferent > 1){
                // A gap of more than one day drops the streak back to 1, and the counters and push
                // count restart as on the next-day path.
                preTime = appLaunchTime;
                manager.set("PRE_OPEN_APP_TIME", preTime);

                this.dayPushCount = 0; // 重置推送次数
                manager.set("DAY_PUSH_COUNT", resetPushCount);

                this.initAdClickInfo();
                this.initAdShowCountInfo();

                saveConsecutiveDay = 1;
            } else if(dayDifferent == 0) {

                // On the same day the counters are reloaded so that counts from earlier launches
                // today carry on; PRE_OPEN_APP_TIME stays at the day's first open, and the push
                // count is not reset.
                String adClickInfo = manager.getStringValue(KEY_AD_CLICK_COUNT_INFO);
                String adShowCountInfo= manager.getStringValue(KEY_AD_SHOW_COUNT_INFO);
                this.initAdClickInfo(adClickInfo);
                this.initAdShowCountInfo(adShowCountInfo);
            }

            // Written on every launch after the first; on a same-day launch it rewrites the
            // unchanged streak.
            manager.set("consecutiveDay", saveConsecutiveDay);
        }

    }

    /**
     * Replaces any stored counts with three zeros and persists them at once.
     */
    void initAdClickInfo() {
        AdClickCountInfo = new ArrayList<>(Arrays.asList(0, 0, 0));
        persistAdClickCountInfo();
    }

    /**
     * Rebuilds the counters from stored JSON text. Empty, unparsable or shorter-than-three input
     * falls back to zeros, and elements past index 2 are dropped. Nothing is written back here,
     * because the data came from storage.
     */
    void initAdClickInfo(String info) {
        if(TextUtils.isEmpty(info)) {
            initAdClickInfo();
            return;
        }


        JSONArray infoArray = null;
        try {
            infoArray = JSON.parseArray(info);
        } catch (Exception e) {
            initAdClickInfo();
            return;
        }



        if(null == infoArray || infoArray.size() < 3) {
            initAdClickInfo();
            return;
        }

        AdClickCountInfo = new ArrayList<>();
        AdClickCountInfo.add(infoArray.getIntValue(0));
        AdClickCountInfo.add(infoArray.getIntValue(1));
        AdClickCountInfo.add(infoArray.getIntValue(2));
    }

    /**
     * An adType outside 0 to size-1 is silently ignored. A valid hit is stored at once: for
     * example, [2,0,1] with adType 0 becomes [3,0,1].
     */
    public void updateAdClickCount(int adType) {

        if (null == AdClickCountInfo) {
            initAdClickInfo();
        }

        if (adType >= 0 && adType < AdClickCountInfo.size()) {
            int clickCount = AdClickCountInfo.get(adType).intValue();

            clickCount += 1;

            AdClickCountInfo.set(adType, clickCount);
            persistAdClickCountInfo();
        }
    }

    private void persistAdClickCountInfo() {
        DataManager manager = DataManager.getInstance();
        String infoStr = JSON.toJSONString(AdClickCountInfo);
        manager.set(KEY_AD_CLICK_COUNT_INFO, infoStr);
    }


    void initAdShowCountInfo() {
        AdShowCountInfo = new ArrayList<>(Arrays.asList(0, 0, 0));
        persistAdShowCountInfo();
    }


    /**
     * Same recovery rules as initAdClickInfo(String), applied to the show counters.
     */
    void initAdShowCountInfo(String info) {

        if(TextUtils.isEmpty(info)){
            initAdShowCountInfo();
            return;
        }

        JSONArray infoArray = null;
        try {
            infoArray = JSON.parseArray(info);
        } catch (Exception e) {
            initAdShowCountInfo();
            return;
        }

        if(null == infoArray || infoArray.size() < 3) {
            initAdShowCountInfo();
            return;
        }

        AdShowCountInfo = new ArrayList<>();
        AdShowCountInfo.add(infoArray.getIntValue(0));
        AdShowCountInfo.add(infoArray.getIntValue(1));
        AdShowCountInfo.add(infoArray.getIntValue(2));
    }


    /**
     * Same pattern as updateAdClickCount, for show counts.
     */
    public void updateAdShowCountInfo(int adType) {
        if (null == AdShowCountInfo) {
            initAdShowCountInfo();
        }

        if (adType >= 0 && adType < AdShowCountInfo.size()) {
            int showCount = AdShowCountInfo.get(adType).intValue();

            showCount += 1;

            AdShowCountInfo.set(adType, showCount);
            persistAdShowCountInfo();
        }
    }

    private void persistAdShowCountInfo() {
        DataManager manager = DataManager.getInstance();
        String infoStr = JSON.toJSONString(AdShowCountInfo);
        manager.set(KEY_AD_SHOW_COUNT_INFO, infoStr);
    }

    /**
     * Gives 0 when the counters are not loaded or adType is out of range; the out-of-range
     * exception is caught and printed, not thrown.
     */
    public int getAdShowCountWithType(int adType) {
        int res = 0;

        try {
            if (null != AdShowCountInfo) {
                 res = AdShowCountInfo.get(adType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

}
