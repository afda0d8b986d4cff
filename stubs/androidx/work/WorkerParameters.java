// Replacement for androidx.work's WorkerParameters (the AAR is not on Maven Central): the id of the work a
// Worker is created for.
package androidx.work;

import java.util.UUID;

public final class WorkerParameters {
    final UUID id;

    WorkerParameters(UUID id) {
        this.id = id;
    }
}
