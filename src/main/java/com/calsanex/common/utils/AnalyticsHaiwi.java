/*
 * Lazily created singleton that sends app events to Firebase Analytics using a context stored by
 * initContenx. initContenx must be called before any method that logs, since each one passes that
 * context to FirebaseAnalytics.getInstance. Most events carry a small fixed bundle, while custom
 * events turn a fastjson object into bundle strings.
 */
package com.calsanex.common.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AnalyticsHaiwi {
    private static AnalyticsHaiwi instance;
    Context context;
    /**
     * synchronized so that two threads cannot create two instances.
     */
    public synchronized static AnalyticsHaiwi getInstance() {
        if (instance == null) instance = new AnalyticsHaiwi();
        return instance;
    }
    public void initContenx(Context context) {
        this.context = context;
    }

    public void saveNetStatus(boolean isStart) {
    }

    boolean isSaveFirstGameName = false;

    public void saveFirstGameName(String gameName) {
        // The flag lives on the singleton, so only the first game name in each process is logged.
        if (!isSaveFirstGameName) {
            isSaveFirstGameName = true;
            Bundle bundle = new Bundle();
            bundle.putString("gameid", gameName);
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent("yywlGameid", bundle);
        }
    }

    public void init() {
        Bundle bundle = new Bundle();
        bundle.putLong("time", System.currentTimeMillis());
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent("app_init", bundle);
    }

    Map<String, Long> gameTimeMAP = new HashMap<>();

    public void openGame(String eventName) {
        if (!TextUtils.isEmpty(eventName)) {
            gameTimeMAP.put(eventName, System.currentTimeMillis());
        }

    }


    public void saveAppUseTime(int useTime) {
        String event = null;
        // Example: 650 meets 300 through 600, so the event is time600; anything under 300 logs
        // nothing.
        int[] useTimes = {300, 400, 500, 600, 700, 800};
        // keeps the highest threshold reached
        for (int i = 0; i < useTimes.length; i++) {
            if (useTime >= useTimes[i]) {
                event = String.format("time%d",useTimes[i]);
            }
        }
        if (event == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // The version field is this constant, not a value read from the package.
        bundle.putString("version", "1.0.11");
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        firebaseAnalytics.logEvent(event, bundle);
    }


    public static Bundle jsonToBundle(JSONObject json) throws JSONException{
        Bundle bundle = new Bundle();
        Iterator iter = json.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String)iter.next();
            // Every value goes in as a string; fastjson's getString turns numbers and nested
            // objects into text.
            String value = json.getString(key);
            bundle.putString(key, value);
        }
        return bundle;
    }

    public void addCustomEvent(String eventName, JSONObject jsonObject){
        Bundle bundle;
        try {
            bundle = jsonToBundle(jsonObject);
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent(eventName, bundle);
        }catch (Exception e){
            Log.e("Analytics", "addCustomEvent:   ", e );
        }

    }

}
