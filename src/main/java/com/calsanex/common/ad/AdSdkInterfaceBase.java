/*
 * Implements the ad interface by reflection. Most ad calls pack their arguments with matching
 * parameter types and pass them to call(), which loads the class named by ClassesName, creates a
 * new instance of it and invokes the method of the same name. Lifecycle and layout hooks such as
 * initSdk, onResume, hideAll and destroyBnnerAds are empty here, so they do nothing unless a
 * subclass overrides them. The class also holds the banner click count and time that
 * isBugBannerClickOpen checks against server ad config.
 */
package com.calsanex.common.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.calsanex.common.logic.BigData;
import com.calsanex.common.model.DataManager;

import java.lang.reflect.Method;

import wendu.dsbridge.CompletionHandler;

public class AdSdkInterfaceBase implements AdSdkInterface {
    /**
     * Single-method callback type; this class declares it but never invokes it.
     */
    public interface CustomAdEventHandle {
        void  OnAdCloseShowBuyGuide();
    }

    /**
     * Fully qualified name of the class that call() targets. It is not set here, and while it is
     * null Class.forName throws, so every reflected call only logs and returns null.
     */
    protected String ClassesName;

    /**
     * Looks up a public method by exact name and parameter types, so primitive parameters must be
     * given as int.class rather than Integer.class; invoke unboxes the arguments to match. Each
     * call builds a fresh instance with the no-arg constructor, so instance fields of the target
     * do not carry over between calls. Returns the method's result, null for void methods, and
     * null after any failure.
     */
    public Object call(String className, String methodName, Class[] paramTypes, Object... paramsValues) {
        try {
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getMethod(methodName, paramTypes);
            return method.invoke(clazz.newInstance(), paramsValues);
        } catch (Exception e) {
            Log.d("ReflectionCall", "ERR: className :" + className + " m:" + methodName);
            // For the device-id lookup the caller waits on a CompletionHandler passed as the
            // second argument, so on failure it is still completed, with an empty string. This
            // assumes paramsValues holds at least two items.
            if (methodName.equals("getDeviceIds") && className.equals("com.calsanex.libs.oaid.MiitHelper")){
                CompletionHandler<String> handler = (CompletionHandler<String>) paramsValues[1];
                handler.complete("");
            }
        }
        return null;
    }

    public void preLoad(Activity mActivity){
        Class[] paramTypes = new Class[] { Activity.class};
        Object[] paramsValues = new Object[] { mActivity};
        call(ClassesName, "preLoad", paramTypes, paramsValues);
    }


    /**
     * Compares the default display's pixel size. 1920 wide by 1080 high gives true, and a square
     * display gives false because the test is strictly greater.
     */
    public boolean isScreenLandscape(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
            return true;
        } else {
            return false;
        }
    }

    public String getSceneName(Activity mActivity){
        return "";
    }

    @Override
    public void showSplashAd(Activity mActivity) {
        Class[] paramTypes = new Class[] { Activity.class };
        Object[] paramsValues = new Object[] {mActivity };
        call(ClassesName, "showSplashAd", paramTypes, paramsValues);
    }

    @Override
    public void showBannerAds(Activity mActivity, LinearLayout bannerLayout, View.OnClickListener onClickListener, int waitTime) {
        Class[] paramTypes = new Class[] { Activity.class, LinearLayout.class, View.OnClickListener.class,int.class };
        Object[] paramsValues = new Object[] {mActivity, bannerLayout, onClickListener ,waitTime};
        call(ClassesName, "showBannerAds", paramTypes, paramsValues);
    }

    @Override
    public void showInterstitialAd(Activity activity) {
        Class[] paramTypes = new Class[] { Activity.class};
        Object[] paramsValues = new Object[] { activity };
        call(ClassesName, "showInterstitialAd", paramTypes, paramsValues);
    }

    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean isInsertAdOrRewardVideoAdShow() {
        return  false;
    }

    @Override
    public void showRewardVideoAd(Activity activity, CompletionHandler<String> handler) {
        Class[] paramTypes = new Class[] { Activity.class , CompletionHandler.class};
        Object[] paramsValues = new Object[] { activity, handler };
        call(ClassesName, "showRewardVideoAd", paramTypes, paramsValues);
    }

    @Override
    public void showNativeNotificationAd(Activity activity) {
        Class[] paramTypes = new Class[] { Activity.class};
        Object[] paramsValues = new Object[] {activity};
        call(ClassesName, "showNativeNotificationAd", paramTypes, paramsValues);
    }

    /**
     * No reflected call here: destroying banners and changing the banner re-show delay do nothing
     * unless a subclass overrides them.
     */
    @Override
    public void destroyBnnerAds(Activity mActivity) {

    }

    @Override
    public void setBannerAgainShowTime(int delay) {

    }

    @Override
    public void createNaviteAd(Activity activity, final String key, int top, int height) {
        // top and height are boxed into Integer values here, and invoke unboxes them to match the
        // int.class entries.
        Class[] paramTypes = new Class[] { Activity.class,  String.class , int.class , int.class };
        Object[] paramsValues = new Object[] { activity, key, top, height};
        call(ClassesName, "createNaviteAd", paramTypes, paramsValues);
    }

    @Override
    public void loadNaviteAd(Activity activity, final String key) {
        Class[] paramTypes = new Class[] { Activity.class,  String.class};
        Object[] paramsValues = new Object[] { activity, key};
        call(ClassesName, "loadNaviteAd", paramTypes, paramsValues);
    }

    @Override
    public void updateNaviteAd(final String key, int top , int height) {
        Class[] paramTypes = new Class[] {String.class , int.class , int.class };
        Object[] paramsValues = new Object[] { key, top, height};
        call(ClassesName, "updateNaviteAd", paramTypes, paramsValues);
    }

    @Override
    public void setNaviteAdOnError(final String key, CompletionHandler<String> handler) {
        Class[] paramTypes = new Class[] {String.class,  CompletionHandler.class};
        Object[] paramsValues = new Object[] { key, handler};
        call(ClassesName, "setNaviteAdOnError", paramTypes, paramsValues);
    }

    @Override
    public void setNaviteAdOnLoad(final String key, CompletionHandler<String> handler) {
        Class[] paramTypes = new Class[] {String.class,  CompletionHandler.class};
        Object[] paramsValues = new Object[] { key, handler};
        call(ClassesName, "setNaviteAdOnLoad", paramTypes, paramsValues);
    }

    @Override
    public void setNaviteAdOnDestory(final String key, CompletionHandler<String> handler) {
        Class[] paramTypes = new Class[] {String.class,  CompletionHandler.class};
        Object[] paramsValues = new Object[] { key, handler};
        call(ClassesName, "setNaviteAdOnDestory", paramTypes, paramsValues);
    }

    @Override
    public void nativeAdShow(final String key){
        Class[] paramTypes = new Class[] {String.class};
        Object[] paramsValues = new Object[] { key };
        call(ClassesName, "nativeAdShow", paramTypes, paramsValues);
    }

    @Override
    public void nativeAdHide(final String key){
        Class[] paramTypes = new Class[] {String.class};
        Object[] paramsValues = new Object[] { key };
        call(ClassesName, "nativeAdHide", paramTypes, paramsValues);
    }

    @Override
    public void destroyNativeAd(String key) {
        Class[] paramTypes = new Class[] {String.class};
        Object[] paramsValues = new Object[] { key };
        call(ClassesName, "destroyNativeAd", paramTypes, paramsValues);
    }

    public void showFullNativeAd(Activity mActivity) {
    }

    public void showAll(){
    }

    public void hideAll(){
    }

    public void initActivity(Activity activity){
    }


    public void initSdk(Context context){}
    public void initSdk(Activity mActivity) {
    }
    public void initSdk(Application application) {

    }
    public void showNativeAd(Activity mActivity) {
    }
    public void createBnnaerAdLayout(Activity mActivity) {
    }
    public void showNativeAd(Activity mActivity , int top, int height, int bottom, int horizontalOffset) {
    }
    public void destroyNativeAd(Activity mActivity) {
    }
    /**
     * Unlike the empty showing hooks around it, this one is forwarded through call().
     */
    public void showFullBannerAd(Activity mActivity) {
        Class[] paramTypes = new Class[] { Activity.class };
        Object[] paramsValues = new Object[] {mActivity };
        call(ClassesName, "showFullBannerAd", paramTypes, paramsValues);
    }
    /**
     * Allows a banner click only when three server-config gates all pass: fewer clicks so far than
     * maxClickNum, app use time at least the configured wait, and more than 120 seconds since
     * bannerClickTime. A max of 0 turns it off at once. Example: max 3, count 1, use time 300
     * against a wait of 60, and a last click 150000 ms ago gives 150 seconds, so it returns true.
     */
    protected boolean isBugBannerClickOpen(){
        int maxClickNum = DataManager.getInstance().getServerAdConfig(DataManager.DC_B_MAX_NUM);
        if (maxClickNum == 0)return false;
        long curTimestamp = System.currentTimeMillis();
        int userTime = BigData.getInstance().appUserTime();
        // While bannerClickTime is still 0, the elapsed time is measured from the epoch, so the
        // 120-second gate passes on the first check.
        int secondsSinceLastClick = (int)Math.floor((curTimestamp - bannerClickTime) / 1000);
        int bugClickTime = DataManager.getInstance().getServerAdConfig(DataManager.DC_B_WAIT_TIME);

        if (maxClickNum > bannerClickCount && userTime >= bugClickTime && secondsSinceLastClick > 120){
            return  true;
        } else {
            return false;
        }
    }
    public void onResume(Activity mActivity) {
    }
    public void onPause(Activity mActivity) {
    }
    public void clear(){
    }
    public void reset(){

    }
    /**
     * Click state read by isBugBannerClickOpen. Nothing in this class writes these fields, so they
     * stay 0 unless a subclass updates them.
     */
    protected long bannerClickTime = 0;
    protected int bannerClickCount = 0;
}
