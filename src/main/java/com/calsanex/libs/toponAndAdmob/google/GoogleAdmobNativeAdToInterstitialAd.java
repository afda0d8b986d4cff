/*
 * Keeps at most one loaded AdMob native ad in static state and shows it as a full-screen dialog.
 * preload starts a load unless one is running or an ad is already waiting. showNativeAd takes the
 * waiting ad, builds the ad view and reports show and close to the caller's listener. Clicks come
 * through the loader's AdListener and go to the listener saved for the ad on screen. Closing the
 * dialog destroys the ad and preloads the next one, so each shown ad is followed by one new load.
 */
package com.calsanex.libs.toponAndAdmob.google;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.calsanex.libs.toponAndAdmob.AdHelper;
import com.calsanex.libs.toponAndAdmob.R;
import com.calsanex.libs.toponAndAdmob.data.Const;

import wendu.dsbridge.ifc.AdStatusListener;

/**
 * Shows an AdMob native ad as an interstitial: preload keeps one loaded ad, showNativeAd puts it full screen with a
 * close control and loads the next one once it is closed. State is static, so one ad is kept per process.
 */
public class GoogleAdmobNativeAdToInterstitialAd {
    private static final String TAG = "Adlogic-Native-Admob";

    /**
     * The loaded ad waiting to be shown; null while loading and after showNativeAd has taken it.
     */
    private static NativeAd nativeAd;
    /**
     * Cleared on both load success and load failure.
     */
    private static boolean isLoading = false;
    /** Listener of the ad on screen; clicks arrive through the loader's AdListener, so it is kept here. */
    private static AdStatusListener statusListener;

    public static void preload(Activity activity) {
        // Nothing to do when the activity is gone or an ad is already loading or waiting.
        if (activity == null || activity.isFinishing() || isLoading || nativeAd != null) {
            return;
        }
        isLoading = true;
        AdLoader adLoader = new AdLoader.Builder(activity, Const.ADMOB_NATIVE)
                .forNativeAd(ad -> {
                    isLoading = false;
                    nativeAd = ad;
                    ad.setOnPaidEventListener(adValue -> {
                        // Revenue is reported with the adapter's source name, or with "AdMob
                        // Network" when no adapter info is present.
                        AdapterResponseInfo adapterResponseInfo = ad.getResponseInfo().getLoadedAdapterResponseInfo();
                        String adsource = adapterResponseInfo != null ? adapterResponseInfo.getAdSourceName() : "AdMob Network";
                        AdHelper.SendAdmobRevenueInfo("Native", Const.ADMOB_NATIVE, adValue, adsource);
                    });
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // No retry happens here; the next preload or show call starts a new load.
                        isLoading = false;
                        Log.d(TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
                    }

                    @Override
                    public void onAdClicked() {
                        // When no ad is on screen the listener is null, so only the click event is
                        // emitted.
                        if (statusListener != null) {
                            statusListener.onAdClick("");
                        }
                        AdHelper.emitAdEvent(statusListener, "click", AdHelper.SDK_ADMOB, "native", "", Const.ADMOB_NATIVE, null, "", "", "", "");
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * colorType 1 puts the ad on a white backdrop, anything else on black. With no ad ready the listener gets
     * onAdError and a new load starts.
     */
    public static void showNativeAd(Activity activity, AdStatusListener listener, Integer colorType) {
        // A local copy, so the UI code keeps this ad after the field is cleared.
        final NativeAd ad = nativeAd;
        if (activity == null || activity.isFinishing() || ad == null) {
            if (listener != null) {
                listener.onAdError();
            }
            AdHelper.emitAdEvent(listener, "error", AdHelper.SDK_ADMOB, "native", "", Const.ADMOB_NATIVE, null, "", "no_ad_ready", "", "");
            // This preload also does nothing when the activity is null or finishing.
            preload(activity);
            return;
        }
        // Taken at once, so a second call before this one shows finds no ad.
        nativeAd = null;
        activity.runOnUiThread(() -> {
            statusListener = listener;
            NativeAdView adView = (NativeAdView) LayoutInflater.from(activity).inflate(R.layout.native_ad, null);
            // A null colorType gives the black backdrop.
            adView.setBackgroundColor(colorType != null && colorType == 1 ? Color.WHITE : Color.BLACK);
            TextView headline = adView.findViewById(R.id.ad_headline);
            headline.setText(ad.getHeadline());
            adView.setHeadlineView(headline);
            TextView body = adView.findViewById(R.id.ad_body);
            body.setText(ad.getBody());
            adView.setBodyView(body);
            TextView callToAction = adView.findViewById(R.id.ad_call_to_action);
            callToAction.setText(ad.getCallToAction());
            adView.setCallToActionView(callToAction);
            ImageView icon = adView.findViewById(R.id.ad_app_icon);
            // The icon is optional; without one the image view is hidden.
            if (ad.getIcon() != null) {
                icon.setImageDrawable(ad.getIcon().getDrawable());
                adView.setIconView(icon);
            } else {
                icon.setVisibility(View.GONE);
            }
            // Runs after the asset views are set, so the ad view has them registered.
            adView.setNativeAd(ad);

            Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setContentView(adView);
            // Both the close button and the back key dismiss the dialog, and either one runs the
            // dismiss listener.
            adView.findViewById(R.id.dialog_close).setOnClickListener(v -> dialog.dismiss());
            dialog.setOnDismissListener(d -> {
                // Cleared only if a later show has not already replaced this listener.
                if (statusListener == listener) {
                    statusListener = null;
                }
                // After the view and the ad are destroyed, the caller is told of the close and the
                // next ad starts loading.
                adView.destroy();
                ad.destroy();
                if (listener != null) {
                    listener.onAdClose();
                }
                preload(activity);
            });
            dialog.show();
            // onAdShow comes after the dialog is on screen.
            if (listener != null) {
                listener.onAdShow();
            }
            AdHelper.emitAdEvent(listener, "show", AdHelper.SDK_ADMOB, "native", "", Const.ADMOB_NATIVE, null, "", "", "", "");
        });
    }
}
