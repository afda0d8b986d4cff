/*
 * Keeps one-time flags and the first-open time in the shared LocalStorageHelp store, and works out
 * from that time whether the user is new. Every method goes through
 * LocalStorageHelp.getInstance(mContext), so setContext must run before any of them. A flag is
 * written as "1" and counts as set when its stored value is non-empty. The first read of the
 * first-open time stores the current time, so the install day is the day this code first ran, and
 * day counts compare calendar dates, not elapsed hours.
 */
package com.calsanex.libs.toponAndAdmob.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功能：实现一些简单布尔值 持久化处理
 */

public class PersistenceData {
    private static PersistenceData instance;
    private Context mContext;
    private static final String FIRST_SHOW_AD = "FIRST_SHOWAD"; //首次展示广告标识（判断仅发送一次）
    private static final String FIRST_CLICK_AD = "FIRST_CLICKAD"; //首次点击标识（仅一次）
    private static final String FIRST_SHOW_CHAP="FIRST_SHOW_CHAP";//首次展示插屏广告标识
    private static final String USER_ADSHOW = "HAIWAI_AD_SHOW";//广告已展示
    private static final String IS_GETUSERAGEED="ISGETUSERAGEED";
    private static final String USER_AgeRestrictedUserStatus="AgeRestrictedUserStatus";
    private static final String FIRST_OPPEN_TIME = "FIRST_OPPEN_TIME_01";//首次打开时间

    public static synchronized PersistenceData getInstance() {
        if (instance == null) {
            instance = new PersistenceData();
        }
        return instance;
    }

    public void setContext(Context ctx) {
        // Must run before AnalyticsHaiwi.getInstance, whose constructor reads the first-open time
        // through this object.
        this.mContext = ctx.getApplicationContext();
    }

    public void savaeFirstShowAdFlag() {
        LocalStorageHelp.getInstance(mContext).setItem(FIRST_SHOW_AD, "1");
    }

    public boolean isAllowSendFirstShowAdEvent() {
        // A missing row and an empty value both count as not sent, so this is true until
        // savaeFirstShowAdFlag has stored its flag.
        String data = LocalStorageHelp.getInstance(mContext).getItem(FIRST_SHOW_AD);
        if (TextUtils.isEmpty(data)) {
            return true;
        }
        return false;
    }

    public void savaeFirstClickAdFlag() {
        LocalStorageHelp.getInstance(mContext).setItem(FIRST_CLICK_AD, "1");
    }

    public boolean isAllowSendFirstClickAdEvent() {
        String data = LocalStorageHelp.getInstance(mContext).getItem(FIRST_CLICK_AD);
        if (TextUtils.isEmpty(data)) {
            return true;
        }
        return false;
    }

    public void savaeFirstShowChapFlag() {
        LocalStorageHelp.getInstance(mContext).setItem(FIRST_SHOW_CHAP, "1");
    }

    public boolean isAllowSendFirstShowChapEvent() {
        String data = LocalStorageHelp.getInstance(mContext).getItem(FIRST_SHOW_CHAP);
        if (TextUtils.isEmpty(data)) {
            return true;
        }
        return false;
    }


    /**
     * 新增判断事件用户逻辑
     *
     * @return true 新用户 false老用户
     */
    public boolean isNewUserWithTime() {
        // True only when the first-open date is today's calendar date; a parse failure inside
        // getDayInterval also gives 0, so it gives true as well.
        if (getDayIntervalWithAppInstallTime() == 0) {//当日安装
            return true;
        } else {
            return false;
        }
    }

    public static int getDayIntervalWithAppInstallTime() {
        return  getDayInterval(System.currentTimeMillis(), PersistenceData.getInstance().getApkInstallMillis());
    }

    /**
     * Parses in the default time zone; if parsing fails, the Date created before the try is kept,
     * so the current time is returned.
     */
    public static long timeToStamp(String s) {
        Date date = new Date();
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            date = simpleDateFormat.parse(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    public static boolean isNeedSendKochavaEvent() {
        // Compares the first-open time with a fixed cutoff from timeToStamp; on the first call
        // ever, the first-open time is set to now before the comparison.
        long apkInstallMillis = PersistenceData.getInstance().getApkInstallMillis();
        long cutline_timestamp = timeToStamp("2023-05-08 00:00:00");
        if (apkInstallMillis > cutline_timestamp) {
            return true;
        }
        return false;
    }

    /**
     * @param currentMillis   当前时间
     * @param firstOpenMillis 用户第一次打开应用的时间
     * @return 两个时间相差的天数
     */
    public static int getDayInterval(long currentMillis, long firstOpenMillis) {
        // Formatting to yyyyMMdd and parsing back moves both times to local midnight, so only
        // their dates count, and rounding absorbs 23- or 25-hour days at daylight-saving changes.
        // Example: a first open at 23:50 and a current time of 00:10 the next day give 1, although
        // only 20 minutes have passed.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Date registerTime = null;
        Date currentTime = null;
        try {
            registerTime = new Date(firstOpenMillis);
            currentTime = new Date(currentMillis);
            //精度到天 ，获取年月日进行比较
            registerTime = format.parse(format.format(registerTime));
            currentTime = format.parse(format.format(currentTime));
            long diff = currentTime.getTime() - registerTime.getTime();
            return (int) Math.round(diff / (24 * 60 * 60 * 1000.0));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 获取用户apk安装时间，毫秒时间戳
     *
     * @return 毫秒
     */
    public long getApkInstallMillis() {
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContext);
        String firstOpenTime = localStorageHelp.getItem(FIRST_OPPEN_TIME);
        // The first call ever stores the current time as the first-open time and returns now;
        // later calls parse and return the stored value.
        if (TextUtils.isEmpty(firstOpenTime)) {
            localStorageHelp.setItem(FIRST_OPPEN_TIME, "" + System.currentTimeMillis());
            return System.currentTimeMillis();
        } else {
            return Long.parseLong(firstOpenTime);
        }
    }

    /**
     * 保存广告已展示标识（持久保存）
     */
    public void saveAdShowFlag() {
        LocalStorageHelp.getInstance(mContext).setItem(PersistenceData.USER_ADSHOW, "1");
    }


    public boolean isGetUserAgeed(){
        String data = LocalStorageHelp.getInstance(mContext).getItem(PersistenceData.IS_GETUSERAGEED);
        // True once saveGetUserAgeStatus has stored its flag.
        return !TextUtils.isEmpty(data);
    }

    public void saveGetUserAgeStatus(){
        LocalStorageHelp.getInstance(mContext).setItem(PersistenceData.IS_GETUSERAGEED, "1");
    }

    public void saveAgeRestrictedUserStatus(){
        LocalStorageHelp.getInstance(mContext).setItem(PersistenceData.USER_AgeRestrictedUserStatus, "1");
    }


}
