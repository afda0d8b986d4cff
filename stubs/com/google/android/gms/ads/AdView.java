// Stand-in for the AdMob banner view (the SDK is not served): a plain placeholder. A load reports later on the main
// thread; a loaded ad is a solid block with the word "Ad", and each load is counted (impression, paid event) once the
// view is shown on screen.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private ResponseInfo responseInfo;
    private boolean impressionPending;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * The request is ignored and, whenever the device is online, a fixed blue "Ad" block is drawn;
     * the real AdView fetches a creative over the network and can report no fill even while
     * online.
     */
    public void loadAd(AdRequest request) {
        if (adUnitId == null || adSize == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        handler.removeCallbacksAndMessages(null);
        handler.post(() -> {
            LoadAdError error = StandIn.loadError(getContext());
            if (error != null) {
                if (adListener != null) adListener.onAdFailedToLoad(error);
                return;
            }
            responseInfo = StandIn.responseInfo();
            if (getChildCount() == 0) {
                TextView block = new TextView(getContext());
                block.setText("Ad");
                block.setTextColor(Color.WHITE);
                block.setTextSize(20);
                block.setGravity(Gravity.CENTER);
                block.setBackgroundColor(Color.rgb(0x1E, 0x5A, 0xB4));
                addView(block, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            impressionPending = true;
            if (adListener != null) adListener.onAdLoaded();
            recordImpressionIfShown();
        });
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        if (isVisible) handler.post(this::recordImpressionIfShown);
    }

    private void recordImpressionIfShown() {
        if (!impressionPending || !isShown()) return;
        impressionPending = false;
        if (adListener != null) adListener.onAdImpression();
        // Each impression pays a fixed 2000 micros in USD in this stub, whereas real values come
        // from the ad network.
        if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(StandIn.impressionValue());
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
        adListener = null;
        onPaidEventListener = null;
        impressionPending = false;
    }
}
