// Replacement for androidx.work's ListenableWorker (the AAR is not on Maven Central): the base of Worker and
// the Result a run ends with.
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {
    public ListenableWorker(Context context, WorkerParameters workerParams) {
    }

    public static final class Result {
        private static final Result SUCCESS = new Result();

        private Result() {
        }

        public static Result success() {
            return SUCCESS;
        }
    }
}
