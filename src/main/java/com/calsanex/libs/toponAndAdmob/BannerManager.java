/*
 * Shows an AdMob banner inside a FrameLayout tagged "BannerAd_Parent" under the activity's content
 * view, and keeps it refreshed while it is visible. Callers may first run preLoadBanner;
 * showBanner then finds the container and hands off to showBannerAd, which reuses the preloaded ad
 * when it is ready. One shared AdListener serves both preload and display. It records the preload
 * result in two flags, reports events to the status listener and analytics, and restarts the
 * refresh timer. clear and closeBannerAd stop the timer, destroy the ad and empty the container.
 */
package com.calsanex.libs.toponAndAdmob;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.calsanex.libs.toponAndAdmob.google.GoogleAdmobBannerAd;
import com.calsanex.libs.toponAndAdmob.util.AnalyticsHaiwi;

import java.lang.ref.WeakReference;

import wendu.dsbridge.ifc.AdStatusListener;

public class BannerManager {
    private static BannerManager instance;
    WeakReference<Activity> activityWeakReference;
    String sceneName;

    /**
     * Creates the instance lazily; synchronized so that two first calls racing each other still
     * create only one instance.
     */
    public static synchronized BannerManager getInstace() {
        if (instance == null) {
            instance = new BannerManager();
        }
        return instance;
    }

    /**
     * Stores the scene name, which every later analytics event from this manager carries, then
     * delegates.
     */
    public void showBanner(Activity activity, LinearLayout linearLayout, int gravity, View.OnClickListener closeBtnListener,
            String sceneName) {
        this.sceneName = sceneName;
        showBanner(activity, linearLayout, gravity, closeBtnListener);
    }

    /**
     * Looks up the container on the UI thread. If no view with tag "BannerAd_Parent" exists under
     * android.R.id.content, nothing is shown and the previous container reference is kept.
     */
    public void showBanner(Activity activity, LinearLayout linearLayout, int gravity, View.OnClickListener closeBtnListener) {
        this.closeBtnListener = closeBtnListener;
        this.activityWeakReference = new WeakReference<>(activity);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                BannerManager.this.gravity = Gravity.BOTTOM;
                FrameLayout bannerParent = activityWeakReference.get().findViewById(android.R.id.content);
                bannerParent = bannerParent.findViewWithTag("BannerAd_Parent");
                if (bannerParent != null) {
                    BannerManager.this.bannerParentWeakReference = new WeakReference<>(bannerParent);
                    showBannerAd();
                }

            }
        });
    }

    /**
     * Sets bannerPreloading and clears hasPreloadedBanner, so that googleAdListener can record the
     * outcome that showBannerAd later checks.
     */
    public void preLoadBanner(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        this.activityWeakReference = new WeakReference<>(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reuses any existing ad object, so a later show displays this same preloaded
                // instance.
                if (googleAdmobBannerAd == null) {
                    googleAdmobBannerAd = new GoogleAdmobBannerAd();
                }
                bannerPreloading = true;
                hasPreloadedBanner = false;
                googleAdmobBannerAd.preload(activity, googleAdListener);
            }
        });
    }

    View.OnClickListener closeBtnListener;

    /**
     * The timer stop and flag resets happen at once on the calling thread. Destroying the ad and
     * emptying the container are posted to the UI thread. If the activity is gone, the ad object
     * is left in place, and exceptions are only logged.
     */
    void clear() {
        stopBannerRefresh();
        bannerClosed = true;
        bannerPreloading = false;
        hasPreloadedBanner = false;
        try {
            Activity activity = activityWeakReference != null ? activityWeakReference.get() : null;
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (googleAdmobBannerAd != null) {
                        googleAdmobBannerAd.destroy();
                        googleAdmobBannerAd = null;
                    }
                    if (bannerParentWeakReference != null && bannerParentWeakReference.get() != null) {
                        bannerParentWeakReference.get().removeAllViews();
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "clear error", e);
        }

    }

    /**
     * Starts true so that no refresh can be scheduled before the first show.
     */
    boolean bannerClosed = true;
    private static final String TAG = "Adlogic-Banner";
    private static final int DEFAULT_REFRESH_INTERVAL_SEC = 10;
    /**
     * Zero disables the periodic refresh.
     */
    private int bannerRefreshIntervalSec = DEFAULT_REFRESH_INTERVAL_SEC;
    /**
     * Bound to the main looper, so refreshRunnable always runs on the UI thread whatever thread
     * scheduled it.
     */
    private final Handler refreshHandler = new Handler(Looper.getMainLooper());
    private boolean bannerPreloading = false;
    private boolean hasPreloadedBanner = false;

    //展示banner广告
    public void showBannerAd() {
        // Depends on showBanner having found and stored the container; otherwise nothing happens.
        Activity activity = activityWeakReference != null ? activityWeakReference.get() : null;
        FrameLayout bannerParent = bannerParentWeakReference != null ? bannerParentWeakReference.get() : null;
        if (activity == null || bannerParent == null) {
            return;
        }
        bannerClosed = false;
        // Computed on the calling thread before posting. If a preload is still in flight,
        // bannerPreloading is true and hasPreloadedBanner is false, so this is false and
        // onAdLoaded reports the load later instead.
        final boolean usePreloaded = hasPreloadedBanner && googleAdmobBannerAd != null && googleAdmobBannerAd.isLoaded();

        activity.runOnUiThread(new Runnable() {
            public void run() {
                //加载admob广告
                if (googleAdmobBannerAd == null) {
                    googleAdmobBannerAd = new GoogleAdmobBannerAd();
                }
                googleAdmobBannerAd.showBannerAd(activity, bannerParent, googleAdListener);
                // The preload's load event already fired earlier, so the load is reported again
                // here tagged "from_preload". Clearing the flags keeps a later show from counting
                // the same ad twice.
                if (usePreloaded) {
                    hasPreloadedBanner = false;
                    bannerPreloading = false;
                    if (statusListener != null) {
                        statusListener.onAdLoaded();
                    }
                    AdHelper.emitAdEvent(statusListener, "load_success", "admob", "banner", "", "", null, "",
                            "", sceneName, "from_preload");
                }
                // Runs after bannerClosed was set to false, so shouldRefreshNow can pass.
                scheduleNextRefresh();
            }
        });
    }

    /**
     * clear already resets both preload flags; this adds the onAdClose notification to the status
     * listener.
     */
    void closeBannerAd() {
        Log.d(TAG, "closeBannerAd");
        clear();
        bannerPreloading = false;
        hasPreloadedBanner = false;
        if (statusListener != null) {
            statusListener.onAdClose();
        }
    }

    AdStatusListener statusListener;

    void setBannerAdStatusListener(AdStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    WeakReference<FrameLayout> bannerParentWeakReference;

    GoogleAdmobBannerAd googleAdmobBannerAd;
    int gravity;

    public void setVisible(boolean visible) {
        Log.d(TAG, "setVisible: " + visible);
        if (bannerParentWeakReference != null && bannerParentWeakReference.get() != null) {
            bannerParentWeakReference.get().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        if (googleAdmobBannerAd != null) {
            googleAdmobBannerAd.setVisble(visible);
        }
        if (visible) {
            scheduleNextRefresh();
        } else {
            stopBannerRefresh();
        }
    }

    public void setBannerRefreshInterval(int intervalSeconds) {
        // Negative values clamp to 0: -5 becomes 0 and stops refreshing, while 30 reschedules with
        // a 30000 ms delay.
        bannerRefreshIntervalSec = Math.max(0, intervalSeconds);
        Log.d(TAG, "setBannerRefreshInterval: " + bannerRefreshIntervalSec);
        if (bannerRefreshIntervalSec <= 0) {
            stopBannerRefresh();
        } else {
            scheduleNextRefresh();
        }
    }

    /**
     * Each tick checks the conditions again, reloads, then posts itself once more, so refreshing
     * is a chain of one-shot posts. It is not a repeating timer.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (!shouldRefreshNow()) {
                return;
            }
            Log.d(TAG, "force refresh banner");
            googleAdmobBannerAd.reload();
            scheduleNextRefresh();
        }
    };

    /**
     * Refresh needs all of these: a positive interval, not closed, an ad object, and a live
     * container that is VISIBLE. setVisible(false) makes it INVISIBLE, which fails this check.
     */
    private boolean shouldRefreshNow() {
        if (bannerRefreshIntervalSec <= 0 || bannerClosed) {
            return false;
        }
        if (googleAdmobBannerAd == null) {
            return false;
        }
        return bannerParentWeakReference != null &&
                bannerParentWeakReference.get() != null &&
                bannerParentWeakReference.get().getVisibility() == View.VISIBLE;
    }

    private void scheduleNextRefresh() {
        // Removing any pending tick first keeps at most one refresh queued, because every
        // scheduling path goes through here.
        stopBannerRefresh();
        if (!shouldRefreshNow()) {
            return;
        }
        // With the default of 10 s this is 10000 ms. The long multiply keeps large intervals from
        // overflowing int.
        refreshHandler.postDelayed(refreshRunnable, bannerRefreshIntervalSec * 1000L);
    }

    private void stopBannerRefresh() {
        refreshHandler.removeCallbacks(refreshRunnable);
    }

    /**
     * The same listener is passed to both preload and showBannerAd, so its callbacks cannot tell
     * those paths apart except through bannerPreloading.
     */
    private final AdListener googleAdListener = new AdListener() {

        @Override
        public void onAdClicked() {
            // Code to be executed when the user clicks on an ad.
            super.onAdClicked();
            Log.d(TAG, "onAdClicked");

            if (statusListener != null) {
                statusListener.onAdClick("");
            }
            AdHelper.emitAdEvent(statusListener, "click", "admob", "banner", "", "", null, "", "",
                    sceneName, "");
            // A click reloads the banner at once and restarts the countdown from zero.
            if (googleAdmobBannerAd != null) {
                googleAdmobBannerAd.reload();
                scheduleNextRefresh();
            }

        }

        @Override
        public void onAdClosed() {
            // Code to be executed when the user is about to return
            // to the app after tapping on an ad.
            super.onAdClosed();
            Log.d(TAG, "onAdClosed");
            if (statusListener != null) {
                statusListener.onAdClose();
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            // Code to be executed when an ad request fails.
            super.onAdFailedToLoad(adError);
            Log.d(TAG, "onAdFailedToLoad: " + adError.getMessage());
            // The preload flags change only while a preload is running; a failed display load
            // leaves them alone.
            if (bannerPreloading) {
                bannerPreloading = false;
                hasPreloadedBanner = false;
            }
            if (statusListener != null) {
                statusListener.onAdError();
            }
            AdHelper.emitAdEvent(statusListener, "error", "admob", "banner", "", "", null, String.valueOf(adError.getCode()),
                    adError.getMessage(), sceneName, "");
            // Scheduling even after a failure means the next attempt comes one interval later, if
            // shouldRefreshNow allows it.
            scheduleNextRefresh();
        }

        @Override
        public void onAdImpression() {
            // Code to be executed when an impression is recorded
            // for an ad.
            super.onAdImpression();
            Log.d(TAG, "onAdImpression");
            AnalyticsHaiwi.getInstance().onAdShow("banner");
            AnalyticsHaiwi.getInstance().AdShow("banner", sceneName);
            if (statusListener != null) {
                statusListener.onAdShow();
            }
        }

        @Override
        public void onAdLoaded() {
            // Code to be executed when an ad finishes loading.
            super.onAdLoaded();
            Log.d(TAG, "onAdLoaded");
            // A load during preload marks the ad ready for showBannerAd; otherwise the load is
            // only reported.
            if (bannerPreloading) {
                hasPreloadedBanner = true;
                bannerPreloading = false;
            }
            if (statusListener != null) {
                statusListener.onAdLoaded();
            }
            AdHelper.emitAdEvent(statusListener, "load_success", "admob", "banner", "", "", null, "", "",
                    sceneName, "");
            scheduleNextRefresh();
        }

    };
}
