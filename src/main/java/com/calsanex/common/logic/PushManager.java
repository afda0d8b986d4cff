/*
 * Builds local notifications from a language-keyed JSON config in assets and schedules an hourly
 * WorkManager job that decides which ones to post. init loads the message array for the device
 * language, falling back to "en", and restores the stored daily push count. Each
 * sendNotificationTtile overload posts on one channel with notification ID 0, so a newer
 * notification replaces the one still showing, and then bumps and stores the daily count. The
 * worker calls onHourBegin with the current hour, and it picks message IDs by hour, hours since
 * the last open and subscription state. checkLaunchIntent reads the "opens" extra when the
 * activity is started from a tap.
 */
package com.calsanex.common.logic;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.CustomUnityPlayerActivity;
import com.calsanex.common.model.DataManager;
import com.calsanex.common.model.RechargeData;
import com.calsanex.common.operation.Global;
import com.calsanex.common.utils.DateTimeUtils;
import com.calsanex.common.utils.SimpleFileUtils;
import com.calsanex.common.utils.UUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PushManager {

    /**
     * The whole parsed config, keyed by language code; jsonArray is the chosen language's list of
     * entries, each carrying ID, title, body and opens.
     */
    public static JSONObject jsonObject;
    public static JSONArray jsonArray;

    /**
     * Mirrors the stored DAY_PUSH_COUNT: loaded by init and raised by updateDayPush.
     */
    public static int dayPushCount; // 当前推送次数

    /**
     * Collects every entry whose ID string matches and returns one by uniform random index; with
     * three entries for ID "3", each comes back one time in three. With no match the list is empty
     * and nextInt(0) throws IllegalArgumentException, so callers must pass an ID present in the
     * config.
     */
    private static JSONObject getPushDesWithId(String ID) {

        List<JSONObject> arrayList = new ArrayList<>();

        for (int index = 0; index < jsonArray.size(); ++index) {
            JSONObject item = jsonArray.getJSONObject(index);
            // One entry with exactly this ID is picked at random.
            if (item.getString("ID").equals(ID)) {
                arrayList.add(item);
            }
        }

        int randomIndex = new Random().nextInt(arrayList.size());
        return arrayList.get(randomIndex);
    }


    /**
     * Takes the first configured locale's language and keeps its first two characters, for example
     * "en" stays "en"; a null context answers "en".
     */
    public static String getCurrentLanguageCode(Context context) {
        if (context == null) return "en";
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        String language = locale.getLanguage();
        language = language.substring(0, 2);
        return language;
    }

    /**
     * Must run before any message lookup, because it fills jsonArray. If the asset is missing or
     * empty, jsonArray keeps whatever it held before.
     */
    public static void init(Context context) {
        dayPushCount = 0;

        String filePath = "push_msg_cfg.json";

        String info = SimpleFileUtils.readAssetFile(context, filePath);

        if (!TextUtils.isEmpty(info)) {
            jsonObject = JSON.parseObject(info);

            String lanCode = getCurrentLanguageCode(context);
            // A language absent from the config uses the "en" array; for example, "fr" with only
            // en and zh keys gives the English messages.
            if (jsonObject.containsKey(lanCode)) {
                jsonArray = jsonObject.getJSONArray(lanCode);
            } else {
                jsonArray = jsonObject.getJSONArray("en");
            }

        } else {
            Log.d("PUSH", "init:    CONFIG NOT FIND    ");
        }

        DataManager manager = DataManager.getInstance();
        // Restores today's count as BigData last reset it or updateDayPush last wrote it.
        dayPushCount = manager.getIntValue("DAY_PUSH_COUNT");
    }

    /**
     * Forwards open_type, version and push_id from extras to the activity, so extras must not be
     * null.
     */
    public static void sendNotificationTtile(String title, String body, Map<String, String> extras) {

        Intent intent = new Intent(Global.getContext(), CustomUnityPlayerActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("open_type", extras.get("open_type"));
        intent.putExtra("version", extras.get("version"));
        intent.putExtra("push_id", extras.get("push_id"));


        PendingIntent pendingIntent;

        // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is used
        // there, and older versions get a one-shot intent. Request code 0 together with
        // FLAG_UPDATE_CURRENT makes each send update the same pending intent's extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(Global.getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(Global.getContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Resolves the launcher icon by resource name at run time rather than by a compiled
        // resource ID.
        int smallIcon = Global.getContext().getResources().getIdentifier("ic_launcher", "mipmap", "com.catgames.catgames");

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(Global.getContext(), "yywl_channel_001")
                        .setSmallIcon(smallIcon)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);


        NotificationManager notificationManager =
                (NotificationManager) Global.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist from Android 8; re-creating the same channel ID on each send does not add
        // a second channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("yywl_channel_001",
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Fixed ID 0, so this notification replaces any earlier one still shown by this class.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

        // Counted after posting, so isAllowPush sees the new total.
        updateDayPush();
    }

    /**
     * Variant that passes the title and body to the activity as extras.
     */
    public static void sendNotificationTtile(String title, String body) {


        Intent intent = new Intent(Global.getContext(), CustomUnityPlayerActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        intent.putExtra("title", title);
        intent.putExtra("messageBody", body);

        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(Global.getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(Global.getContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        int smallIcon = Global.getContext().getResources().getIdentifier("ic_launcher", "mipmap", "com.catgames.catgames");
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(Global.getContext(), "yywl_channel_001")
                        .setSmallIcon(smallIcon)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);


        NotificationManager notificationManager =
                (NotificationManager) Global.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("yywl_channel_001",
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

        updateDayPush();
    }

    /**
     * Variant used by the config-driven pushes; the opens value put here is what checkLaunchIntent
     * reads back after a tap.
     */
    public static void sendNotificationTtile(String title, String body, int opens) {


        Intent intent = new Intent(Global.getContext(), CustomUnityPlayerActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("title", title);
        intent.putExtra("messageBody", body);
        intent.putExtra("opens", opens);

        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(Global.getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(Global.getContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        int smallIcon = Global.getContext().getResources().getIdentifier("ic_launcher", "mipmap", "com.catgames.catgames");
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(Global.getContext(), "yywl_channel_001")
                        .setSmallIcon(smallIcon)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);


        NotificationManager notificationManager =
                (NotificationManager) Global.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("yywl_channel_001",
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

        updateDayPush();
    }

    /**
     * Time in milliseconds of the last accepted pushWithId; it starts at 0, so the first call
     * passes the gap check.
     */
    public static long beforSendTime;

    /**
     * Drops calls that come less than 5 seconds after the last accepted one. With calls at 0 s, 3
     * s and 6 s, the 3 s call is dropped and the stamp stays at 0 s, so the 6 s call sends again.
     */
    public static void pushWithId(String ID) {

        long nowTime = System.currentTimeMillis();
        long msSinceLastSend = (nowTime - beforSendTime);
        
        if (msSinceLastSend < 5000)
            return;
            
        // The stamp is set before the lookup, so a call whose lookup then throws still opens a new
        // 5-second window.
        beforSendTime = nowTime;

        JSONObject json = getPushDesWithId(ID);
        if (json != null) {
            sendNotificationTtile(json.getString("title"), json.getString("body"), json.getIntValue("opens"));
        }

    }

    /**
     * True only while fewer than two pushes are counted and the local hour lies in 8–10, 12–14,
     * 18–20 or 21–22, inclusive. For example, 13:45 with a count of 1 gives true, while 11:00 or a
     * count of 2 gives false.
     */
    public static boolean isAllowPush() {

        if (dayPushCount < 2) {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);


            if (hour >= 8 && hour <= 10) {
                return true;
            } else if (hour >= 12 && hour <= 14) {
                return true;
            } else if (hour >= 18 && hour <= 20) {
                return true;
            } else if (hour >= 21 && hour <= 22) {
                return true;
            }
        }

        return false;
    }

    /**
     * Stored at once, so the count survives a restart until BigData resets it on a new day.
     */
    public static void updateDayPush() {
        PushManager.dayPushCount++;
        DataManager.getInstance().set("DAY_PUSH_COUNT", PushManager.dayPushCount);
    }

    /**
     * Registers one named periodic job that runs every hour, only while the network is connected
     * and the battery is not low. KEEP leaves an already-queued job of that name untouched, so
     * calling this on each launch does not restart its schedule.
     */
    public static void initWorks() {
        try {

            Log.d("background", "initWorks: ");

            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .setRequiresBatteryNotLow(true)
                    .build();

            PeriodicWorkRequest workRequest = new PeriodicWorkRequest
                    .Builder(PushTaskWorker.class, 1, TimeUnit.HOURS)
                    .setConstraints(constraints)
                    .build();

            // The enqueue runs on its own single thread; shutdown lets that queued task finish and
            // then ends the thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                try {
                    // 在这个线程中执行 WorkManager 的操作
                    WorkManager.getInstance(Global.getContext()).
                            enqueueUniquePeriodicWork("yywl_push_task",
                                    ExistingPeriodicWorkPolicy.KEEP,
                                    workRequest);
                    Log.d("background", "initWorks: over ");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            executor.shutdown();

            Log.d("background", "initWorks: over ");
        } catch (SQLiteCantOpenDatabaseException e) {
            e.printStackTrace();
        }
    }

    private static JSONObject getJson(String key){
        return null;
    }

    /**
     * Called once per worker run with the current hour. Each rule below is checked on its own, so
     * one run can post several notifications, each replacing the last on ID 0.
     */
    public static void onHourBegin(int hour) {

        Log.d("background", "onHourBegin: ");

        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH) + 1;

        long nowTime = System.currentTimeMillis();
        // Whole hours since the stored previous open, truncated, so 71 h 59 min counts as 71.
        // Exact checks such as == 72 therefore hold only during one hour.
        int hoursSinceLastOpen = (int) (((nowTime - DataManager.getInstance().getLongValue("PRE_OPEN_APP_TIME")) / 1000) / 60) / 60;

        // At hour 10 on 25 December, and while under two pushes today, sends the config entry at
        // array index 27.
        if (hour == 10) {
            if (month == 12 && day == 25) {
                if (dayPushCount < 2) {
                    JSONObject json = jsonArray.getJSONObject(27);
                    sendNotificationTtile(json.getString("title"), json.getString("body"), json.getInteger("opens"));
                }
            }
        } else if (hour == 11) {
            // At hour 11, if isAndroidLogin is true and a subscription record is found, sends
            // entry 14. The item name is formatted into the title, and into the body only when the
            // body contains %s.
            if (DataManager.getInstance().isAndroidLogin()) {
                String subId = DataManager.getInstance().getBeforExpiringSubscription();
                RechargeData data = DataManager.getInstance().getRechargeDataBySubId(subId);
                if (data != null) {
                    JSONObject json = getPushDesWithId("14");
                    String des = json.getString("title");
                    String title = String.format(des, data.getName());
                    String body = json.getString("body");
                    if (body.contains("%s")) {
                        body = String.format(body, data.getName());
                    }

                    sendNotificationTtile(title, body, json.getIntValue("opens"));
                }
            }

        } else if (hour == 12) {
            // Hour 12 with exactly 72 whole hours since the last open sends entry 11.
            if (hoursSinceLastOpen == 72) {
                JSONObject json = getPushDesWithId("11");
                sendNotificationTtile(json.getString("title"), json.getString("body"), json.getIntValue("opens"));
            }
        } else if (hour == 18) {

            JSONObject json = getJson("my_new_sign");

            if (json != null) {
                if (json.containsKey("lastSignTime")) {
                    long signTime = json.getLong("lastSignTime");
                    int sDay = DateTimeUtils.DateDifference(signTime, nowTime);
                    if (sDay < 0) {
                        JSONObject push = getPushDesWithId("13");
                        sendNotificationTtile(push.getString("title"), push.getString("body"), push.getIntValue("opens"));
                    }
                }
            }

            // Hour 18 with exactly 120 whole hours since the last open sends entry 12.
            if (hoursSinceLastOpen == 120) {
                JSONObject push = getPushDesWithId("12");
                sendNotificationTtile(push.getString("title"), push.getString("body"), push.getIntValue("opens"));
            }

        }

        Log.d("jsw", "onHourBegin: " + hoursSinceLastOpen);

        // At the 24, 168 and 360 hour marks, entry 4 is sent once and a flag keyed by that hour
        // count is stored, which stops any repeat while the flag stays set.
        if (!DataManager.getInstance().getBoolean("LIUSHI_" + hoursSinceLastOpen)) {
            if (hoursSinceLastOpen == 24 || hoursSinceLastOpen == 24 * 7 || hoursSinceLastOpen == 24 * 15) {
                JSONObject push = getPushDesWithId("4");
                sendNotificationTtile(push.getString("title"), push.getString("body"), push.getIntValue("opens"));
                DataManager.getInstance().set("LIUSHI_" + hoursSinceLastOpen, true);
            }
        }


        // Entry 3 goes out on each run at hours 8, 12 and 18, with no dayPushCount check.
        if (hour == 8 || hour == 12 || hour == 18) {
            JSONObject push = getPushDesWithId("3");
            sendNotificationTtile(push.getString("title"), push.getString("body"), push.getIntValue("opens"));
        }

    }

    /**
     * Reads the opens extra that a notification tap carries, where -1 (absent) falls to the
     * default branch. Case 0 opens the app's store listing, and the other cases log.
     */
    public static void checkLaunchIntent(Intent intent) {
        int type = intent.getIntExtra("opens", -1);
        switch (type) {
            case 0:
                // 跳转应用商店打开应用
                Log.d("", "checkLaunchIntent: ");
                UUtils.goToMarketSelf(Global.getContext());

                break;
            case 1:
                Log.d("", "checkLaunchIntent: ");
                break;
            case 2:
                Log.d("", "checkLaunchIntent: ");
                break;
            case 3:
                // 跳转商城打开对应商品弹窗
                Log.d("", "跳转商城打开对应商品弹窗: ");
                DataManager.getInstance().getBeforExpiringSubscription();
                break;

            case 4:
                // 跳转商城
                Log.d("", "跳转商城: ");

                break;
            case 5:
                // 跳转城堡房间
                Log.d("", "跳转城堡房间: ");

                break;
            case 6:
                // 跳转主场景弹出钢琴弹窗
                Log.d("", "跳转主场景弹出钢琴弹窗: ");

                break;
            case 7:
                // 跳转复式住宅打开手机系统
                Log.d("", "跳转复式住宅打开手机系统: ");

                break;

            default:
                Log.e("pushLogic", " not find type !!");
                break;
        }
    }

    /**
     * WorkManager creates this class by reflection through the public (Context, WorkerParameters)
     * constructor, so it needs to stay a public static nested class.
     */
    public static class PushTaskWorker extends Worker {
        public PushTaskWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);

            Log.d("background", "PushTaskWorker: ");
        }

        /**
         * The hour is read when the work actually runs, so a run delayed by its constraints acts
         * on the hour it executes in.
         */
        @NonNull
        @Override
        public Result doWork() {
            // Do the background task here
            Log.d("Cocos2dxActivity", "doWork: ");
            Log.d("background", "doWork: ");
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            
            // Any exception from onHourBegin, for example a config ID with no entry, is logged to
            // analytics as PUSH_ERR with its message. Success is returned either way, so
            // WorkManager applies no retry backoff.
            try{
                PushManager.onHourBegin(hour);
            }catch (Exception e){
                Bundle params = new Bundle();
                params.putString("errmsg",e.getMessage());
                FirebaseAnalytics.getInstance(Global.getContext()).logEvent("PUSH_ERR",params);
                e.printStackTrace();
                
            }

            // Return the result of the task
            return Result.success();
        }
    }
}
