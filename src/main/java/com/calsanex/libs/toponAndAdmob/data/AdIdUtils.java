/*
 * Collects device identifiers for ad use and reports them as JSON. init runs the Google
 * advertising ID lookup and the Android ID read on a one-thread background executor, then requests
 * the App Set ID, whose asynchronous callback builds the final JSON string and passes it to the
 * handler. getGoogleAdId and getAmazonAdvertisingId both return an object with "adid" and a 1/0
 * "limitAdTracking". If a lookup fails, they fall back to an empty ID and 0.
 */
package com.calsanex.libs.toponAndAdmob.data;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import wendu.dsbridge.CompletionHandler;

public class AdIdUtils {

    /**
     * Blocks while Google Play services answers, which is why init calls it off the main thread;
     * any exception leaves the defaults, or keeps the ID if only the tracking flag read failed.
     */
    public static JSONObject getGoogleAdId(Context context) {
        String advertisingId = "";
        boolean limitAdTracking = false;
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            advertisingId = adInfo.getId();
            limitAdTracking = adInfo.isLimitAdTrackingEnabled();
            Log.d("GoogleAdID", "Advertising ID: " + advertisingId);
            Log.d("GoogleAdID", "Limit Ad Tracking Enabled: " + limitAdTracking);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject object = new JSONObject();
        object.put("adid",advertisingId);
        // Stored as an int, 1 or 0; init reads it back with getString and forwards it as
        // "open_limit".
        object.put("limitAdTracking", limitAdTracking?1:0);
        return object;
    }

    // 回调
    public interface AdIdData {
        void onData(String id,String scope);
    }


    /**
     * Always answers through the listener exactly once per task outcome: (id, "Developer" or
     * "App") on success, ("", "") on failure. Any scope other than SCOPE_DEVELOPER is reported as
     * "App".
     */
    public static void getAppSetId(Context context, AdIdData listenter) {

        AppSetIdClient appSetIdClient = AppSet.getClient(context);
        Task<AppSetIdInfo> task = appSetIdClient.getAppSetIdInfo();

        // Listeners added without an executor run on the main thread, so init's handler is
        // completed there, not on its executor thread.
        task.addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
            @Override
            public void onSuccess(AppSetIdInfo appSetIdInfo) {
                String appSetId = appSetIdInfo.getId();
                int scope = appSetIdInfo.getScope();
                String scopeString = scope == AppSetIdInfo.SCOPE_DEVELOPER ? "Developer" : "App";
                Log.d("AppSetID", "App Set ID: " + appSetId);
                Log.d("AppSetID", "Scope: " + scopeString);
                listenter.onData(appSetId, scopeString);
            }
        }).addOnFailureListener(e -> {
            Log.e("AppSetID", "Failed to retrieve App Set ID", e);
            listenter.onData("", "");
        });

    }


    public static JSONObject getAmazonAdvertisingId(ContentResolver resolver) {

        String advertisingId = "";
        boolean limitAdTracking = false;
        try {
            // The tracking flag is read first; if that setting is missing, getInt throws and the
            // ID read is skipped, so "adid" stays empty.
            limitAdTracking = Settings.Secure.getInt(resolver, "limit_ad_tracking") != 0;
            advertisingId = Settings.Secure.getString(resolver, "advertising_id");
            Log.d("AdvertisingID", "Amazon Advertising ID: " + advertisingId);
            Log.d("LimitAdTracking", "Limit Ad Tracking: " + limitAdTracking);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("AdvertisingID", "Advertising ID not supported on this device", e);
        }

        JSONObject object = new JSONObject();
        object.put("adid",advertisingId);
        object.put("limitAdTracking", limitAdTracking?1:0);

        return object;
    }

    private static String getAndroidId(Context context){
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    /**
     * The handler is called only after the App Set lookup finishes, and not at all if it is null.
     * Example result keys: gaid, open_limit, asid, asid_scope, androidid.
     */
    public static void init(Context context, CompletionHandler<String> handler){
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(()-> {
            JSONObject googleAd = AdIdUtils.getGoogleAdId(context);
            String aid = AdIdUtils.getAndroidId(context);
            getAppSetId(context, new AdIdData() {
                @Override
                public void onData(String asid, String asidScope) {

                    if(handler != null){
                        JSONObject object = new JSONObject();
                        object.put("gaid",googleAd.getString("adid"));
                        object.put("open_limit",googleAd.getString("limitAdTracking"));
                        object.put("asid",asid);
                        object.put("asid_scope",asidScope);
                        object.put("androidid",aid );
                        handler.complete(object.toJSONString());
                    }
                }
            });
        });
        // shutdown still lets the already submitted task run; it only stops new submissions, so
        // the thread ends after the task returns.
        executor.shutdown();
    }

}
