/*
 * Declares the ad operations the app calls on whichever ad back end is active: splash, banner,
 * interstitial, reward video and notification ads, plus native ads that are created, loaded,
 * moved, shown, hidden and destroyed by a string key. CompletionHandler callbacks return the
 * reward result and the native error, load and destroy events.
 */
package com.calsanex.common.ad;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import wendu.dsbridge.CompletionHandler;

public interface AdSdkInterface {
    void showSplashAd(Activity mActivity);
    void showBannerAds(Activity mActivity, LinearLayout bannerLayout, View.OnClickListener onClickListener, int waitTime);
    void showInterstitialAd(Activity activity);
    void destroyBnnerAds(Activity mActivity);
    void setBannerAgainShowTime(int delay);
    void showRewardVideoAd(final Activity activity, CompletionHandler<String> handler);
    void showNativeNotificationAd(Activity activity);
    void createNaviteAd(Activity activity, final String key, int top, int height);
    void loadNaviteAd(Activity activity, final String key);
    void updateNaviteAd(final String key, int top, int height);
    void setNaviteAdOnError(final String key, CompletionHandler<String> handler);
    void setNaviteAdOnLoad(final String key, CompletionHandler<String> handler);
    void setNaviteAdOnDestory(final String key, CompletionHandler<String> handler);
    void nativeAdShow(final String key);
    void nativeAdHide(final String key);
    void destroyNativeAd(String key);
}
