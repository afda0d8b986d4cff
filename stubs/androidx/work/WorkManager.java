// Replacement for androidx.work's WorkManager (the AAR is not on Maven Central): unique periodic work is kept
// for the life of the process and run on the main looper once a period (the first run one period after it is
// enqueued), when its constraints hold. KEEP leaves work already enqueued under the name as it is.
package androidx.work;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class WorkManager {
    private static final String TAG = "WorkManager";
    private static WorkManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, PeriodicWorkRequest> uniqueWork = new HashMap<>();

    private WorkManager(Context context) {
        this.context = context;
    }

    /** One per application object (a fresh process, or a fresh Robolectric test, gets a fresh one). */
    public static synchronized WorkManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new WorkManager(app);
        }
        return instance;
    }

    public synchronized void enqueueUniquePeriodicWork(String uniqueWorkName, ExistingPeriodicWorkPolicy policy,
                                                       PeriodicWorkRequest request) {
        if (policy == ExistingPeriodicWorkPolicy.KEEP && uniqueWork.containsKey(uniqueWorkName)) {
            Log.d(TAG, "keep enqueued work " + uniqueWorkName);
            return;
        }
        uniqueWork.put(uniqueWorkName, request);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnce(request);
                handler.postDelayed(this, request.intervalMillis);
            }
        }, request.intervalMillis);
    }

    private void runOnce(PeriodicWorkRequest request) {
        if (request.constraints != null && !request.constraints.areMet(context)) {
            Log.d(TAG, "constraints not met, skip " + request.workerClass.getName());
            return;
        }
        try {
            ListenableWorker worker = request.workerClass
                    .getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, new WorkerParameters(request.id));
            ListenableWorker.Result result = ((Worker) worker).doWork();
            Log.d(TAG, request.workerClass.getName() + " finished: " + (result != null ? "success" : "no result"));
        } catch (Exception e) {
            // as in WorkManager, a worker that throws fails this run; the periodic schedule goes on
            Log.e(TAG, request.workerClass.getName() + " failed", e);
        }
    }
}
