// Replacement for androidx.work's Worker (the AAR is not on Maven Central): WorkManager calls doWork once a period.
package androidx.work;

import android.content.Context;

public abstract class Worker extends ListenableWorker {
    public Worker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public abstract Result doWork();
}
