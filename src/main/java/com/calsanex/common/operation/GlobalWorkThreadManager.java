/*
 * Runs image tasks one at a time, in submission order, on a single shared worker thread. A null
 * task is dropped, and an exception from submitting is logged instead of reaching the caller.
 */
package com.calsanex.common.operation;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class GlobalWorkThreadManager {
    private static final String TAG = "GlobalWorkThreadManager";

    /**
     * The executor creates the thread on first use. Marking it non-daemon means the worker does
     * not stop just because other threads end.
     */
    private static final ExecutorService IMAGE_EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "yywl-image-worker");
            thread.setDaemon(false);
            return thread;
        }
    });

    private GlobalWorkThreadManager() {
    }

    public static void executeImageTask(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        try {
            IMAGE_EXECUTOR.execute(runnable);
        } catch (Exception e) {
            Log.e(TAG, "executeImageTask failed", e);
        }
    }
}
