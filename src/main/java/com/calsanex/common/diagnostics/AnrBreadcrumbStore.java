/*
 * Keeps a bounded log of timestamped one-line events from activity lifecycle callbacks, memory
 * callbacks and any caller of add, and rewrites it to SharedPreferences as a JSON array after each
 * addition so it outlives the process. init must run before anything is recorded: it moves the
 * entries the last process stored into a previous-session list and starts an empty current one.
 * Other code reads either list as newline-joined text and can clear the previous one. All state is
 * static and guarded by LOCK.
 */
package com.calsanex.common.diagnostics;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class AnrBreadcrumbStore {

    private static final String TAG = "YYWL-ANR-Breadcrumb";
    private static final String PREFS_NAME = "yywl_anr_diagnostics";
    private static final String KEY_CURRENT_SESSION = "current_session_entries";
    private static final String KEY_PREVIOUS_SESSION = "previous_session_entries";
    /**
     * Once 120 entries are held, each new entry drops the oldest.
     */
    private static final int MAX_ENTRIES = 120;
    /**
     * Message text beyond this many characters is cut in formatLine.
     */
    private static final int MAX_ENTRY_LENGTH = 240;

    /**
     * Guards both deques, the preferences handle, the two flags and TIME_FORMAT.
     */
    private static final Object LOCK = new Object();
    private static final ArrayDeque<String> currentEntries = new ArrayDeque<>();
    private static final ArrayDeque<String> previousEntries = new ArrayDeque<>();
    /**
     * SimpleDateFormat is not thread-safe; it is only used from formatLine, which runs under LOCK.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    private static SharedPreferences sharedPreferences;
    private static boolean initialized = false;
    private static boolean callbacksRegistered = false;

    /**
     * Registered once in init; records each activity lifecycle step with the activity's simple
     * class name under the "lifecycle" category.
     */
    private static final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            add("lifecycle", "created " + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            add("lifecycle", "started " + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityResumed(Activity activity) {
            add("lifecycle", "resumed " + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            add("lifecycle", "paused " + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            add("lifecycle", "stopped " + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            add("lifecycle", "saveInstanceState " + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            add("lifecycle", "destroyed " + activity.getClass().getSimpleName());
        }
    };

    /**
     * Records trim-memory levels as raw integers and low-memory calls; configuration changes are
     * ignored.
     */
    private static final ComponentCallbacks2 componentCallbacks = new ComponentCallbacks2() {
        @Override
        public void onTrimMemory(int level) {
            add("memory", "trim level=" + level);
        }

        @Override
        public void onLowMemory() {
            add("memory", "low_memory");
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
        }
    };

    private AnrBreadcrumbStore() {
    }

    /**
     * Repeated calls do nothing once both flags are set. The rollover happens before initialized
     * becomes true, so no add can write to the current list before the last process's entries have
     * been moved to previous.
     */
    public static void init(Application application) {
        synchronized (LOCK) {
            if (!initialized) {
                sharedPreferences = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                rolloverSessionsLocked();
                initialized = true;
            }
            if (!callbacksRegistered) {
                application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
                application.registerComponentCallbacks(componentCallbacks);
                callbacksRegistered = true;
            }
        }
    }

    public static void add(String category, String message) {
        synchronized (LOCK) {
            // Before init there is no storage, so events are dropped rather than buffered.
            if (!initialized || sharedPreferences == null) {
                return;
            }

            String entry = formatLine(category, message);
            currentEntries.addLast(entry);
            // Oldest entries go first; with 120 held, adding a 121st removes the first one.
            while (currentEntries.size() > MAX_ENTRIES) {
                currentEntries.removeFirst();
            }
            // Each add rewrites the whole JSON array; apply writes to disk asynchronously.
            persistCurrentLocked();
            Log.d(TAG, entry);
        }
    }

    /**
     * Returns the last process's entries joined by newlines, oldest first, or an empty string if
     * there are none.
     */
    public static String getPreviousSessionSnapshot() {
        synchronized (LOCK) {
            return join(previousEntries);
        }
    }

    public static String getCurrentSessionSnapshot() {
        synchronized (LOCK) {
            return join(currentEntries);
        }
    }

    /**
     * Clears memory even before init; the stored copy is overwritten with an empty array only once
     * preferences are available.
     */
    public static void clearPreviousSession() {
        synchronized (LOCK) {
            previousEntries.clear();
            if (sharedPreferences != null) {
                sharedPreferences.edit().putString(KEY_PREVIOUS_SESSION, "[]").apply();
            }
        }
    }

    /**
     * Called only under LOCK during init. The previous session becomes whatever the last process
     * left under the current key; if that was empty, the older previous session is kept. Example:
     * run A stores 10 entries, run B moves them to previous and stores nothing, and run C still
     * sees A's 10 entries.
     */
    private static void rolloverSessionsLocked() {
        List<String> previousPersisted = parseEntries(sharedPreferences.getString(KEY_PREVIOUS_SESSION, "[]"));
        List<String> currentPersisted = parseEntries(sharedPreferences.getString(KEY_CURRENT_SESSION, "[]"));

        previousEntries.clear();
        if (!currentPersisted.isEmpty()) {
            previousEntries.addAll(currentPersisted);
        } else {
            previousEntries.addAll(previousPersisted);
        }

        // The new session starts empty both in memory and in storage.
        currentEntries.clear();
        sharedPreferences.edit()
                .putString(KEY_PREVIOUS_SESSION, JSON.toJSONString(new ArrayList<>(previousEntries)))
                .putString(KEY_CURRENT_SESSION, "[]")
                .apply();
    }

    private static void persistCurrentLocked() {
        if (sharedPreferences == null) {
            return;
        }
        sharedPreferences.edit()
                .putString(KEY_CURRENT_SESSION, JSON.toJSONString(new ArrayList<>(currentEntries)))
                .apply();
    }

    /**
     * Empty or unparsable JSON yields an empty list, so corrupt storage counts as a session with
     * no entries.
     */
    private static List<String> parseEntries(String json) {
        List<String> entries = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return entries;
        }
        try {
            List<String> parsed = JSON.parseArray(json, String.class);
            if (parsed != null) {
                entries.addAll(parsed);
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed to parse breadcrumbs", e);
        }
        return entries;
    }

    /**
     * Builds "MM-dd HH:mm:ss.SSS [category] text"; a null or empty category becomes "app" and a
     * null message becomes empty.
     */
    private static String formatLine(String category, String message) {
        String safeCategory = TextUtils.isEmpty(category) ? "app" : category;
        // Newlines become spaces so each entry stays a single line after join.
        String text = message == null ? "" : message.replace('\n', ' ');
        // Example: a 300-character message keeps its first 240 characters plus "...", 243 in all.
        if (text.length() > MAX_ENTRY_LENGTH) {
            text = text.substring(0, MAX_ENTRY_LENGTH) + "...";
        }
        return TIME_FORMAT.format(new Date()) + " [" + safeCategory + "] " + text;
    }

    /**
     * Joins in deque order, oldest first, with no trailing newline.
     */
    private static String join(ArrayDeque<String> entries) {
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (String entry : entries) {
            if (!first) {
                builder.append('\n');
            }
            builder.append(entry);
            first = false;
        }
        return builder.toString();
    }
}
