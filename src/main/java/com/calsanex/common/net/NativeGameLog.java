/*
 * Keeps per-event counters in one JSON blob stored through DataManager and uploads them as a
 * semicolon-separated text batch. newAddLog queues work on a single worker thread, which loads the
 * blob and counts the event into a time bucket. It then decides whether to post and saves the blob
 * back. flush posts on demand. Because every read-modify-write runs on that one thread, updates to
 * the stored blob happen in queue order.
 */
package com.calsanex.common.net;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calsanex.common.Config;
import com.calsanex.common.model.DataManager;
import com.calsanex.common.utils.AnalyticsHaiwi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地 game_log 批量上报封装。
 *
 * 业务侧调用方式:
 * NativeGameLog.getInstance().newAddLog(typeId, event, channel);
 * NativeGameLog.getInstance().flush(boolean isPause, boolean isAll);
 */
public final class NativeGameLog {

    private static final String TAG = "NativeGameLog";
    private static final String STORAGE_KEY = "NATIVE_GAME_LOG_STORAGE";
    /**
     * Events within 30 seconds of a key's newest bucket start are counted into that bucket instead
     * of opening a new one.
     */
    private static final int WINDOW_SECONDS = 30;
    private static final int DAY_SECONDS = 24 * 60 * 60;
    /**
     * Bucket count at which a batch becomes eligible for upload.
     */
    private static final int MAX_LENGTH = 30;

    private static final NativeGameLog INSTANCE = new NativeGameLog();

    private final ExecutorService executor;
    /**
     * Set by the thread factory on the worker and read by flush from other threads, hence
     * volatile.
     */
    private volatile Thread workerThread;

    public static NativeGameLog getInstance() {
        return INSTANCE;
    }

    private NativeGameLog() {
        executor = Executors.newSingleThreadExecutor(runnable -> {
            workerThread = new Thread(runnable, "yywl-native-game-log");
            return workerThread;
        });
    }

    public boolean newAddLog(int type, String event, String channel) {
        // With no app id configured, nothing is queued and the call returns false.
        if (TextUtils.isEmpty(Config.YYWL_APP_ID)) {
            return false;
        }
        try {
            executor.execute(() -> {
                try {
                    addLogOnWorker(type, event, channel);
                } catch (Exception e) {
                    Log.e(TAG, "newAddLog worker error", e);
                }
            });
            return true;
        } catch (Exception e) {
            Log.e(TAG, "newAddLog error", e);
            return false;
        }
    }

    /**
     * Layout is logs[type][composedKey][bucketStartSeconds] = count, and length counts buckets.
     * Example: events for one key at t=100, 110 and 135. The first two share bucket 100, since 110
     * ≤ 130. At 135 a new bucket opens, since 135 > 130.
     */
    private void addLogOnWorker(int type, String event, String channel) {
        Storage storage = loadStorage();
        int nowTime = currentLogTime();
        int lastTimeInterval = 0;
        // timeStamp is set only for a fresh Storage, so lastTimeInterval measures seconds since
        // the batch started, not since the previous event.
        if (storage.timeStamp == 0) {
            storage.timeStamp = nowTime;
        } else if (storage.timeStamp != nowTime) {
            lastTimeInterval = nowTime - storage.timeStamp;
        }

        String typeKey = String.valueOf(type);
        String composedKey = makeComposedKey(type, event, channel);
        Map<String, Map<String, Integer>> typeMap = storage.logs.get(typeKey);
        if (typeMap == null) {
            typeMap = new HashMap<>();
        }
        Map<String, Integer> timeMap = typeMap.get(composedKey);
        if (timeMap == null) {
            timeMap = new HashMap<>();
        }

        String nowTimeKey = String.valueOf(nowTime);
        Integer maxTime = maxTimeKey(timeMap);
        if (maxTime != null) {
            if (nowTime > maxTime + WINDOW_SECONDS) {
                timeMap.put(nowTimeKey, 1);
                storage.length++;
            } else {
                String maxTimeKey = String.valueOf(maxTime);
                Integer count = timeMap.get(maxTimeKey);
                timeMap.put(maxTimeKey, (count != null ? count : 0) + 1);
            }
        } else {
            timeMap.put(nowTimeKey, 1);
            storage.length++;
        }

        typeMap.put(composedKey, timeMap);
        storage.logs.put(typeKey, typeMap);

        // Posts when the batch is over a day old, or has at least 30 buckets and is over 30
        // seconds old. The fresh Storage saved afterwards clears the batch whatever the request's
        // outcome.
        if (shouldFlush(storage, lastTimeInterval)) {
            post(storage, nowTime);
            storage = new Storage();
        }
        saveStorage(storage);
    }

    public void flush(boolean isPause, boolean isAll) {
        Runnable task = () -> {
            Storage storage = loadStorage();
            // A pause flush runs even when length is 0, replacing the stored blob with an empty
            // Storage. post itself skips empty content.
            if (!isPause && storage.length <= 0) {
                return;
            }
            post(storage, currentLogTime());
            saveStorage(new Storage());
        };

        // On the worker itself, waiting on submit().get() would deadlock the single thread, so the
        // task runs inline.
        if (Thread.currentThread() == workerThread) {
            task.run();
            return;
        }

        if (isAll) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // 主线程同步等待容易触发 ANR, 改为异步执行.
                Log.w(TAG, "flush(wait) called on main thread, run async to avoid ANR");
                executor.execute(task);
                return;
            }
            try {
                // Blocks the caller until the post and reset are done. Failures and interruptions
                // are only logged.
                executor.submit(task).get();
            } catch (Exception e) {
                Log.e(TAG, "flush(wait) error", e);
            }
        } else {
            executor.execute(task);
        }
    }

    private int currentLogTime() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /**
     * Builds "type,event,channel", leaving out empty parts, so "49" plus "max&show" gives
     * "49,max&show". ';' becomes '_' because makeContent uses ';' to end each line.
     */
    private String makeComposedKey(int type, String event, String channel) {
        List<String> parts = new ArrayList<>();
        parts.add(String.valueOf(type));
        String normalizedEvent = sanitizedValue(event);
        if (!TextUtils.isEmpty(normalizedEvent)) {
            parts.add(normalizedEvent);
        }
        String normalizedChannel = sanitizedValue(channel);
        if (!TextUtils.isEmpty(normalizedChannel)) {
            parts.add(normalizedChannel);
        }
        return join(parts);
    }

    private String sanitizedValue(String value) {
        if (value == null) {
            return null;
        }
        String text = value.trim();
        if (text.length() == 0) {
            return null;
        }
        return text.replace(";", "_");
    }

    private boolean shouldFlush(Storage storage, int lastTimeInterval) {
        if (lastTimeInterval > DAY_SECONDS) {
            return true;
        }
        return storage.length >= MAX_LENGTH && lastTimeInterval > WINDOW_SECONDS;
    }

    /**
     * The request callbacks ignore both outcomes. The same content is also sent as a
     * "Home_Town_Builder_add" analytics event with the post time.
     */
    private void post(Storage storage, int nowTime) {
        String content = makeContent(storage);
        if (TextUtils.isEmpty(content)) {
            return;
        }

        JSONObject json = new JSONObject();
        json.put("acturl", "/api.php?act=add_log");
        json.put("act", "add_log");
        json.put("api_version", 4);
        json.put("content", content);

        HttpUtils.commonHttpRequst(json, new HttpUtils.HttpResponseCall() {
            @Override
            public void onResponse(Object response) {
            }

            @Override
            public void onError(Exception e) {
            }
        });

        JSONObject data = new JSONObject();
        data.put("content", content);
        data.put("time", String.valueOf(nowTime));
        AnalyticsHaiwi.getInstance().addCustomEvent("Home_Town_Builder_add", data);
    }

    /**
     * Lines are ordered by numeric type, then by event key as text, then by ascending bucket time.
     * Buckets with a count of zero or less are skipped.
     */
    private String makeContent(Storage storage) {
        List<String> typeKeys = new ArrayList<>(storage.logs.keySet());
        Collections.sort(typeKeys, Comparator.comparingInt(this::parseIntSafe));

        StringBuilder builder = new StringBuilder();
        for (String typeKey : typeKeys) {
            Map<String, Map<String, Integer>> eventMap = storage.logs.get(typeKey);
            if (eventMap == null || eventMap.isEmpty()) {
                continue;
            }

            List<String> eventKeys = new ArrayList<>(eventMap.keySet());
            Collections.sort(eventKeys);
            for (String eventKey : eventKeys) {
                Map<String, Integer> timeMap = eventMap.get(eventKey);
                if (timeMap == null || timeMap.isEmpty()) {
                    continue;
                }

                for (Integer timeKey : sortedTimeKeys(timeMap)) {
                    String timeKeyString = String.valueOf((int) timeKey);
                    int count = timeMap.get(timeKeyString) == null ? 0 : timeMap.get(timeKeyString);
                    if (count <= 0) {
                        continue;
                    }

                    List<String> parts = new ArrayList<>();
                    Collections.addAll(parts, eventKey.split(",", -1));
                    // The bucket time goes right after the type. "49,max&show" at t=1000 becomes
                    // "49,1000,max&show".
                    parts.add(Math.min(1, parts.size()), timeKeyString);

                    String line;
                    // Counts above one are padded to four fields and the count is appended. For
                    // example, a count of 3 gives "49,1000,max&show,,3". A count of exactly one
                    // adds nothing.
                    if (count > 1) {
                        while (parts.size() < 4) {
                            parts.add("");
                        }
                        line = join(parts) + "," + count;
                    } else {
                        line = join(parts);
                    }
                    builder.append(line).append(';');
                }
            }
        }
        return builder.toString();
    }

    private Integer maxTimeKey(Map<String, Integer> timeMap) {
        Integer maxTime = null;
        for (String key : timeMap.keySet()) {
            int t = parseIntSafe(key);
            if (maxTime == null || t > maxTime) {
                maxTime = t;
            }
        }
        return maxTime;
    }

    private List<Integer> sortedTimeKeys(Map<String, Integer> timeMap) {
        List<Integer> keys = new ArrayList<>();
        for (String key : timeMap.keySet()) {
            keys.add(parseIntSafe(key));
        }
        Collections.sort(keys);
        return keys;
    }

    /**
     * Non-numeric keys read as 0, which puts them first when sorted and makes them count as time
     * 0.
     */
    private int parseIntSafe(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    private String join(List<String> list) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                builder.append(',');
            }
            String item = list.get(i);
            if (item != null) {
                builder.append(item);
            }
        }
        return builder.toString();
    }

    /**
     * A missing, unparsable or logs-less blob yields an empty Storage, so the worker always has a
     * map to update.
     */
    private Storage loadStorage() {
        try {
            String storageJson = DataManager.getInstance().getStringValue(STORAGE_KEY);
            if (TextUtils.isEmpty(storageJson)) {
                return new Storage();
            }
            Storage storage = JSON.parseObject(storageJson, Storage.class);
            if (storage == null || storage.logs == null) {
                return new Storage();
            }
            return storage;
        } catch (Exception e) {
            Log.e(TAG, "loadStorage error", e);
            return new Storage();
        }
    }

    private void saveStorage(Storage storage) {
        try {
            DataManager.getInstance().set(STORAGE_KEY, JSON.toJSONString(storage));
        } catch (Exception e) {
            Log.e(TAG, "saveStorage error", e);
        }
    }

    /**
     * Public fields and the implicit no-argument constructor let fastjson read and write it
     * directly.
     */
    private static final class Storage {
        public int timeStamp = 0;
        public int length = 0;
        public Map<String, Map<String, Map<String, Integer>>> logs = new HashMap<>();
    }
}
