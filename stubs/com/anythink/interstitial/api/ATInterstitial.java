// Stand-in for the TopOn interstitial (the SDK is not served): no real UI. load reports later on the main thread;
// show reports shown (and the paid impression), then, in a later turn, closed; a shown ad is used up.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdRevenueListener;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandIn;

public class ATInterstitial {
    private final Context context;
    private final String placementId;
    private ATInterstitialListener listener;
    private ATAdRevenueListener revenueListener;
    private boolean ready;

    public ATInterstitial(Context context, String placementId) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void setAdRevenueListener(ATAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void load() {
        StandIn.MAIN.post(() -> {
            AdError error = ready ? null : StandIn.loadError(context);
            if (error != null) {
                if (listener != null) listener.onInterstitialAdLoadFail(error);
                return;
            }
            ready = true;
            if (listener != null) listener.onInterstitialAdLoaded();
        });
    }

    public void show(Activity activity) {
        if (!ready) return;
        ready = false;
        ATAdInfo info = StandIn.impression(placementId, "Interstitial");
        StandIn.MAIN.post(() -> {
            if (listener != null) listener.onInterstitialAdShow(info);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(info);
            StandIn.MAIN.post(() -> {
                if (listener != null) listener.onInterstitialAdClose(info);
            });
        });
    }
}
