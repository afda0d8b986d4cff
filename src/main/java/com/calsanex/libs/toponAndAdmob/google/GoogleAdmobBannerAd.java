/*
 * Wraps one AdMob banner AdView for Const.ADMOB_BANNER, bound to the activity that created it.
 * preload and showBannerAd both go through ensureAdView, which reuses the view for the same
 * activity or destroys it and builds a new one. showBannerAd also moves the view into the given
 * container. adLoaded, updated by the view's listener, lets both methods skip a new request once a
 * banner is loaded. Callbacks are forwarded to whichever AdListener was passed last.
 */
package com.calsanex.libs.toponAndAdmob.google;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.calsanex.libs.toponAndAdmob.AdHelper;
import com.calsanex.libs.toponAndAdmob.data.Const;

public class GoogleAdmobBannerAd {

    private AdView adView;
    private Activity ownerActivity;
    private AdListener adListener;
    private boolean adLoaded;

    public void preload(Activity activity, AdListener listener) {
        ensureAdView(activity, listener);
        if (!adLoaded) {
            loadAd();
        }
    }

    public void showBannerAd(Activity activity, ViewGroup container, AdListener listener) {
        ensureAdView(activity, listener);
        attachTo(container);
        if (!adLoaded) {
            loadAd();
        }
    }

    private void ensureAdView(Activity activity, AdListener listener) {
        // A null activity leaves everything unchanged, including the previous listener.
        if (activity == null) {
            return;
        }

        // The listener is updated even when the existing view is reused, and the inner forwarder
        // reads this field at event time.
        this.adListener = listener;

        // Reference comparison: only the exact same activity instance reuses the view.
        if (adView != null && ownerActivity == activity) {
            return;
        }

        // destroy resets adLoaded, so the new view is always loaded by the caller.
        destroy();

        this.ownerActivity = activity;
        adView = new AdView(activity);
        adView.setAdUnitId(Const.ADMOB_BANNER);
        adView.setTag("MaxAd_BannerAd_view");

        // Height is 50dp in pixels, for example 100 px at density 2.0; width fills the parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                dip2px(activity, 50));
        params.gravity = Gravity.CENTER;
        // The adaptive size is computed for a 360dp width, independent of the actual container
        // width.
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, 360));
        adView.setLayoutParams(params);
        adView.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue adValue) {
                ResponseInfo responseInfo = adView.getResponseInfo();
                AdapterResponseInfo adapterResponseInfo = responseInfo.getLoadedAdapterResponseInfo();
                String unitId = adView.getAdUnitId();
                if(adapterResponseInfo!=null){
                    AdHelper.SendAdmobRevenueInfo("Banner",unitId,adValue,adapterResponseInfo.getAdSourceName());
                }else{
                    AdHelper.SendAdmobRevenueInfo("Banner",unitId,adValue,"AdMob Network");
                }
            }
        });
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                adLoaded = false;
                if (adListener != null) {
                    adListener.onAdFailedToLoad(loadAdError);
                }
            }

            @Override
            public void onAdImpression() {
                if (adListener != null) {
                    adListener.onAdImpression();
                }
            }

            @Override
            public void onAdLoaded() {
                adLoaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    private void attachTo(ViewGroup container) {
        if (adView == null || container == null) {
            return;
        }

        // A view may have only one parent, so it is detached first; addView would otherwise throw
        // IllegalStateException.
        ViewParent parent = adView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(adView);
        }

        if (adView.getParent() == null) {
            container.addView(adView);
        }
    }

    private void loadAd() {
        if (adView == null) {
            return;
        }

        // Marked unloaded while the request is pending; the listener sets it true or false when
        // the request finishes.
        adLoaded = false;
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public void showAdType() {
    }

    public void destroy() {
        if (adView != null) {
            ViewParent parent = adView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(adView);
            }
            adView.destroy();
            adView = null;
        }
        // Clearing the owner forces the next ensureAdView to build a new view.
        ownerActivity = null;
        adLoaded = false;
    }

    public int getWidth() {
        // Returns 0 when no view exists or it has not been laid out yet.
        return adView == null ? 0 : adView.getWidth();
    }

    private static int dip2px(Activity activity, float dpValue) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 50dp at density 2.75 gives 137.5 + 0.5 = 138.
        return (int) (dpValue * scale + 0.5f);
    }

    public void setVisble(boolean visible) {
        if (adView != null) {
            // INVISIBLE keeps the banner's space in the layout, unlike GONE.
            adView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public boolean isLoaded() {
        return adLoaded;
    }

    public void reload() {
        // Unlike preload and showBannerAd, it loads even when a banner is already loaded; it does
        // nothing if no view exists.
        loadAd();
    }
}
