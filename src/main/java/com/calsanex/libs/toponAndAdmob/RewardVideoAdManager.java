/*
 * Manages a single Topon reward-video ad object for the whole app through a lazily created
 * singleton. preloadAd takes its activity from the weak reference set by setActivity and does
 * nothing if that activity is gone or finishing. showAd creates the ad object on demand when no
 * preload exists, attaches the given listener and shows the ad. onAdComplate drops the object and,
 * after 2 s, preloads a fresh one.
 */
package com.calsanex.libs.toponAndAdmob;

import android.app.Activity;
import android.os.Handler;

import com.calsanex.libs.toponAndAdmob.topon.ToponRewardVideoAd;

import java.lang.ref.WeakReference;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.ifc.AdStatusListener;

public class RewardVideoAdManager {
    private static RewardVideoAdManager instance;
    private ToponRewardVideoAd toponRewardVideoAd;
    private WeakReference<Activity> activityWeakReference;

    public static synchronized RewardVideoAdManager getInstance() {
        if (instance == null) {
            instance = new RewardVideoAdManager();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        activityWeakReference = new WeakReference<>(activity);

    }

    public void preloadAd() {
        Activity activity = activityWeakReference != null ? activityWeakReference.get() : null;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (this.toponRewardVideoAd == null) {
            this.toponRewardVideoAd = new ToponRewardVideoAd(activity);
        }


        this.toponRewardVideoAd.loadVideoAd(activity);
    }

    /**
     * Without an earlier preload, the ad object is built here from the passed activity rather than
     * the stored one.
     */
    public void showAd(Activity activity, CompletionHandler<String> handler, String placement, AdStatusListener adStatusListener) {
        if (this.toponRewardVideoAd == null) {
            this.toponRewardVideoAd = new ToponRewardVideoAd(activity);
        }
        this.toponRewardVideoAd.addAdStatusListener(adStatusListener);
        this.toponRewardVideoAd.showVideoAd(activity, handler, placement);
    }

    /**
     * Nulling the reference makes the delayed preloadAd build a new ad object instead of reusing
     * this one.
     */
    public void onAdComplate() {

        toponRewardVideoAd = null;
        loadNext();

    }

    public void loadNext() {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. preloadAd runs 2000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                preloadAd();
            }
        }, 2000);
    }

    public void destroy(){
        if(this.toponRewardVideoAd != null){
            this.toponRewardVideoAd.destroy();
            this.toponRewardVideoAd = null;
        }
    }
}
