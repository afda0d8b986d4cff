// Replacement for androidx.work's ExistingPeriodicWorkPolicy (the AAR is not on Maven Central): KEEP leaves
// unique work that is already enqueued as it is.
package androidx.work;

public enum ExistingPeriodicWorkPolicy {
    KEEP
}
