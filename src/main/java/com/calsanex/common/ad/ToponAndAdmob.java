/*
 * Connects the game's ad calls to the TopOn + AdMob helper class. Each override hands the base
 * class's call a method name, its parameter types and its arguments. Show calls add the current
 * scene name, read from DataManager, and a fresh EventListener. Every ad event goes to the 49
 * logger. The listeners made for interstitial and rewarded shows also set and clear
 * fullScreenAdShowing, and isInsertAdOrRewardVideoAdShow reports that flag.
 */
package com.calsanex.common.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.calsanex.common.model.DataManager;
import com.calsanex.common.net.AdEvent49Logger;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.ifc.AdEventPayload;
import wendu.dsbridge.ifc.AdStatusListener;

/**
 * TopOn + AdMob back end: forwards to com.calsanex.libs.toponAndAdmob.AdHelper with its parameter lists.
 */
public class ToponAndAdmob extends AdSdkInterfaceBase {
    /**
     * These three values go to initTikTokBusinessSdk in this order: app id, tt app id, then
     * secret.
     */
    private static final String TIKTOK_APP_ID = "YOUR_TIKTOK_APP_ID";
    private static final String TIKTOK_TT_APP_ID = "YOUR_TIKTOK_TT_APP_ID";
    private static final String TIKTOK_SECRET = "YOUR_TIKTOK_SECRET";

    /** True while an interstitial or rewarded ad is on screen. */
    private boolean fullScreenAdShowing = false;

    /**
     * ClassesName is the helper class that every call in this class targets.
     */
    public ToponAndAdmob() {
        ClassesName = "com.calsanex.libs.toponAndAdmob.AdHelper";
    }

    /** Passes the ad events on to the 49 logger; fullScreen marks an ad that covers the game while shown. */
    private class EventListener implements AdStatusListener {
        /**
         * Only the interstitial and rewarded shows pass true, so only their listeners change
         * fullScreenAdShowing.
         */
        private final boolean fullScreen;

        EventListener(boolean fullScreen) {
            this.fullScreen = fullScreen;
        }

        @Override public void onAdLoaded() {}
        /**
         * A close or an error also clears the flag, so a failed full-screen show does not leave it
         * set.
         */
        @Override public void onAdShow() { if (fullScreen) fullScreenAdShowing = true; }
        @Override public void onAdClick(String channel) {}
        @Override public void onAdClose() { if (fullScreen) fullScreenAdShowing = false; }
        @Override public void onAdError() { if (fullScreen) fullScreenAdShowing = false; }

        /**
         * Every event is forwarded, whatever the value of fullScreen.
         */
        @Override
        public void onAdEvent(AdEventPayload payload) {
            AdEvent49Logger.getInstance().logAdEvent(payload);
        }
    }

    @Override
    public String getSceneName(Activity mActivity) {
        // The activity is not used; the name is passed as the scene argument of the show calls.
        return DataManager.getInstance().getStringValue("CURRENT_SCENE_NAME");
    }

    @Override
    public void initSdk(Application application) {
        // The listener is registered before the TikTok and helper init calls run. It is made with
        // false, so these events never change the full-screen flag.
        call(ClassesName, "setAdEventListener", new Class[]{AdStatusListener.class}, new EventListener(false));
        call(ClassesName, "initTikTokBusinessSdk", new Class[]{Application.class, String.class, String.class, String.class},
                application, TIKTOK_APP_ID, TIKTOK_TT_APP_ID, TIKTOK_SECRET);
        // Init gets no completion handler, 0 and false.
        call(ClassesName, "init", new Class[]{Application.class, CompletionHandler.class, int.class, boolean.class},
                application, null, 0, false);
    }

    @Override
    public void initSdk(Context context) {
        call(ClassesName, "initSdk", new Class[]{Context.class}, context);
    }

    @Override
    public void showSplashAd(Activity mActivity) {
        // Splash ads use a non-full-screen listener, so they do not count as an interstitial or
        // rewarded ad on screen.
        call(ClassesName, "showSplashAd", new Class[]{AdStatusListener.class}, new EventListener(false));
    }

    @Override
    public void showInterstitialAd(Activity activity) {
        call(ClassesName, "showInterstitialAd", new Class[]{Activity.class, String.class, AdStatusListener.class},
                activity, getSceneName(activity), new EventListener(true));
    }

    @Override
    public void showRewardVideoAd(Activity activity, CompletionHandler<String> handler) {
        call(ClassesName, "showRewardVideoAd", new Class[]{Activity.class, CompletionHandler.class, String.class, AdStatusListener.class},
                activity, handler, getSceneName(activity), new EventListener(true));
    }

    @Override
    public void showBannerAds(Activity mActivity, LinearLayout bannerLayout, View.OnClickListener onClickListener, int waitTime) {
        // The banner listener is registered before the banner is shown.
        call(ClassesName, "setBannerListener", new Class[]{AdStatusListener.class}, new EventListener(false));
        // The types array must match the helper's signature, which takes waitTime before the click
        // listener; this override receives them in the other order.
        call(ClassesName, "showBannerAds", new Class[]{Activity.class, LinearLayout.class, int.class, View.OnClickListener.class, String.class},
                mActivity, bannerLayout, waitTime, onClickListener, getSceneName(mActivity));
    }

    @Override
    public void setBannerAgainShowTime(int delay) {
        // The helper names this setting setBannerRefreshInterval.
        call(ClassesName, "setBannerRefreshInterval", new Class[]{int.class}, delay);
    }

    @Override
    public boolean isInsertAdOrRewardVideoAdShow() {
        return fullScreenAdShowing;
    }

    @Override
    public void hideAll() {
        call(ClassesName, "hideAll", new Class[]{});
    }

    @Override
    public void showAll() {
        call(ClassesName, "showAll", new Class[]{});
    }

    @Override
    public void clear() {
        call(ClassesName, "clear", new Class[]{});
    }
}
