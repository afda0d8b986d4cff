// Stand-in for the AdMob native ad loader (the SDK is not served): a load reports the native ad (or the error to the
// AdListener) later on the main thread.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final Context context;
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        context = builder.context;
        adUnitId = builder.adUnitId;
        nativeAdLoadedListener = builder.nativeAdLoadedListener;
        adListener = builder.adListener;
    }

    /**
     * The request is ignored and every load succeeds while the device is online; the real loader
     * fetches an ad over the network and can fail with no fill even online.
     */
    public void loadAd(AdRequest request) {
        StandIn.MAIN.post(() -> {
            LoadAdError error = StandIn.loadError(context);
            if (error != null) {
                if (adListener != null) adListener.onAdFailedToLoad(error);
            } else if (nativeAdLoadedListener != null) {
                nativeAdLoadedListener.onNativeAdLoaded(new NativeAd(adUnitId, adListener));
            }
        });
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context.getApplicationContext();
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdLoadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
