// Replacement for androidx.work's NetworkType (the AAR is not on Maven Central).
package androidx.work;

public enum NetworkType {
    CONNECTED
}
