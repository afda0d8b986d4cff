/*
 * Single entry point the app uses for ads. Its constructor picks one back-end subclass of
 * AdSdkInterfaceBase, and each request is forwarded to it after gating checks. Each forward checks
 * that a back end exists, since none is chosen when no SdkHelper test matches. Most forwards also
 * require isOnlineVersion, and splash, interstitial, banner and notification ads also require a
 * network connection. Banner display and showAll follow a DataManager server switch and hide
 * everything when it is off.
 */
package com.calsanex.common.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.calsanex.common.model.DataManager;
import com.calsanex.common.net.NetworkUtil;

import wendu.dsbridge.CompletionHandler;

public class AdSdkInterfaceManager {
    /**
     * Back end chosen once in the constructor. It stays null when no SdkHelper check matches, and
     * getAdSdkInterface then returns null.
     */
    AdSdkInterfaceBase adSdkInterface;

    boolean isOnlineVersion=false;

    private static AdSdkInterfaceManager instance;

    /**
     * Lazily creates the shared instance under the class lock, so threads calling at the same time
     * get the same object.
     */
    public static synchronized AdSdkInterfaceManager getInstance() {
        if (instance == null) {
            instance= new AdSdkInterfaceManager();
        }
        return instance;
    }

    /**
     * The SdkHelper checks run in order and the first match wins, so if two report true the
     * earlier back end is used.
     */
    public AdSdkInterfaceManager(){
        if (SdkHelper.isToponAndAdmob()){
            adSdkInterface = new ToponAndAdmob();
        }
        else if (SdkHelper.isMaxAndHyperbid()){
            adSdkInterface = new MaxAdAndHyperbid();
        }
        else if (SdkHelper.isMaxAndAdmob()){
            adSdkInterface = new MaxAdAndAdmob();
        }

        if(adSdkInterface == null){
            Log.e("Adlogic", "广告初始化失败");
        }
    }

    public void initActivity(Activity activity){
       if(adSdkInterface!=null){
           adSdkInterface.initActivity(activity);
       }
    }

    public long getPreShowInsertAdTimestamp(){
        // An instanceof check is false for null, so a missing back end or any other type yields 0.
        if (adSdkInterface instanceof  MaxAd){
            return ((MaxAd)adSdkInterface).showInsertAdTime;
        }
        else {
            return 0;
        }
    }

    public void initSdk(Context context) {
        if(adSdkInterface!=null){
            adSdkInterface.initSdk(context);
        }

    }

    public void initSdk(Activity mActivity) {
        if(adSdkInterface!=null){
            adSdkInterface.initSdk(mActivity);
        }
    }

    public void initSdk(Application application) {
        if(adSdkInterface!=null){
            adSdkInterface.initSdk(application);
        }
    }

    public void showSplashAd(Activity mActivity) {
        // isOnlineVersion returns true unconditionally, so only the null and network checks can
        // stop a splash ad.
        if (!isOnlineVersion())return;
        if(adSdkInterface!=null && isNetConected(mActivity)){
            adSdkInterface.showSplashAd(mActivity);
        }
    }

    public void showInterstitialAd(Activity activity){
        // Requires a back end, a network connection and the server's interstitial switch. If any
        // is false, nothing is called and the caller gets no feedback.
        if(adSdkInterface!=null && isNetConected(activity) && DataManager.getInstance().isOpenInterstitialAd()){
            adSdkInterface.showInterstitialAd(activity);
        }
    }

    /**
     * Skips both the network and the server-switch checks and forwards whenever a back end exists.
     */
    public void showInterstitialAdNeedCallback(Activity activity){
       if(adSdkInterface!=null){
           adSdkInterface.showInterstitialAd(activity);
       }
    }

    public void showBannerAds(Activity mActivity, LinearLayout bannerLayout, View.OnClickListener onClickListener, int waitTime){
        // When the server turns these ads off, existing ads are hidden and the method returns
        // before the back-end and network checks for showing.
        if(!DataManager.getInstance().isOpenBIAds()){
            if(adSdkInterface!=null){
                adSdkInterface.hideAll();
            }
            return;
        }
        if(adSdkInterface!=null && isNetConected(mActivity)){
            adSdkInterface.showBannerAds(mActivity, bannerLayout, onClickListener, waitTime);
        }
    }

    public void setBannerAgainShowTime(int delay){
        if(adSdkInterface!=null && isOnlineVersion()) {
            adSdkInterface.setBannerAgainShowTime(delay);
        }
    }
    /**
     * Without a back end the handler gets -1, the result a back end gives when no ad can be shown.
     */
    public void showRewardVideoAd(final Activity activity, CompletionHandler<String> handler){
        if(adSdkInterface!=null){
            adSdkInterface.showRewardVideoAd(activity, handler);
        } else {
            // handler must not be null on this path, since it is called directly.
            handler.complete("-1");
        }
    }
    public boolean isInsertAdOrRewardVideoAdShow(){
        if (adSdkInterface!=null){
            return adSdkInterface.isInsertAdOrRewardVideoAdShow();
        }
        return  false;
    }

    public void showNativeNotificationAd(Activity activity){
        if(adSdkInterface!=null && isNetConected(activity)){
            adSdkInterface.showNativeNotificationAd(activity);
        }
    }

    public void createNaviteAd(Activity activity, final String key, int top, int height){
        if(adSdkInterface!=null && isOnlineVersion()){
            adSdkInterface.createNaviteAd(activity, key, top, height);
        }
    }

    public void loadNaviteAd(Activity activity, final String key){
        if(adSdkInterface!=null && isOnlineVersion()){
            adSdkInterface.loadNaviteAd(activity, key);
        }
    }

    public void updateNaviteAd(final String key, int top , int height){
        if(adSdkInterface!=null && isOnlineVersion()){
            adSdkInterface.updateNaviteAd(key, top, height);
        }
    }

    public void setNaviteAdOnError(final String key, CompletionHandler<String> handler){
        if(adSdkInterface!=null && isOnlineVersion()){
            adSdkInterface.setNaviteAdOnError(key, handler);
        }
    }

    public void setNaviteAdOnLoad(final String key, CompletionHandler<String> handler){
        if(adSdkInterface!=null && isOnlineVersion()){
            adSdkInterface.setNaviteAdOnLoad(key, handler);
        }
    }

    public void setNaviteAdOnDestory(final String key, CompletionHandler<String> handler){
        if(adSdkInterface!=null && isOnlineVersion()){
            adSdkInterface.setNaviteAdOnDestory(key, handler);
        }
    }

    public void nativeAdShow(final String key){
        if(adSdkInterface!=null && isOnlineVersion()){
            adSdkInterface.nativeAdShow(key);
        }
    }

    public void nativeAdHide(final String key){
        if(adSdkInterface!=null && isOnlineVersion()){
            adSdkInterface.nativeAdHide(key);
        }
    }

    /**
     * Forwards to the key-based destroyNativeAd; the Activity overload further down is a separate
     * back-end call.
     */
    public void destoryNativeAd(String key){
        if(adSdkInterface!=null && isOnlineVersion()){
            adSdkInterface.destroyNativeAd(key);
        }
    }
    public void preLoad(Activity mActivity){
        if(adSdkInterface!=null && isOnlineVersion()){
            adSdkInterface.preLoad(mActivity);
        }
    }
    public void onResume(Activity mActivity){
        if(adSdkInterface!=null && isOnlineVersion()){
            adSdkInterface.onResume(mActivity);
        }
    }
    public void onPause(Activity mActivity){
        if(adSdkInterface!=null && isOnlineVersion()){
            adSdkInterface.onPause(mActivity);
        }
    }
    /**
     * The Activity argument is not passed on, and neither clear nor reset checks isOnlineVersion.
     */
    public void clear(Activity mActivity){
        if(adSdkInterface!=null){
            adSdkInterface.clear();
        }
    }
    public void reset(Activity mActivity){
        if(adSdkInterface!=null){
            adSdkInterface.reset();
        }
    }
    public void showNativeAd(Activity mActivity){
        if(adSdkInterface!=null && isOnlineVersion()){
            adSdkInterface.showNativeAd(mActivity);
        }
    }
    public void showNativeAd(Activity mActivity , int top, int height, int bottom, int horizontalOffset){
        if(adSdkInterface!=null && isOnlineVersion()){
            adSdkInterface.showNativeAd(mActivity, top, height, bottom, horizontalOffset);
        }
    }
    public void destroyNativeAd(Activity mActivity) {
        if(adSdkInterface!=null && isOnlineVersion()){
            adSdkInterface.destroyNativeAd(mActivity);
        }
    }
    /**
     * Called on every splash, interstitial, banner and notification request, so connectivity is
     * read fresh each time rather than cached here.
     */
    boolean isNetConected(Activity activity){
        return NetworkUtil.isNetConnected(activity);
    }

    /**
     * May return null when no back end was chosen, so callers must check before using the result.
     */
    public AdSdkInterfaceBase getAdSdkInterface(){
        return adSdkInterface;
    }

    public void hideAll(){
        if(adSdkInterface!=null && isOnlineVersion()){
            adSdkInterface.hideAll();
        }
    }

    public void showAll(){
        // Same server switch as showBannerAds: when it is off, everything is hidden instead of
        // shown.
        if(!DataManager.getInstance().isOpenBIAds()){
            if(adSdkInterface!=null){
                adSdkInterface.hideAll();
            }
            return;
        }
        if(adSdkInterface!=null && isOnlineVersion()){
            adSdkInterface.showAll();
        }
    }

    /**
     * Always true, so each gate that uses it rests on its other conditions.
     */
    boolean isOnlineVersion(){
        return true;
    }

    public void showFullBannerAd(Activity mActivity) {
        if(adSdkInterface!=null && isOnlineVersion()){
            adSdkInterface.showFullBannerAd(mActivity);
        }
    }
}
