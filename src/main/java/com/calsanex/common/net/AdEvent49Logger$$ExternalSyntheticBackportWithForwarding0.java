/*
 * Declares an empty final class with no fields or methods.
 */
package com.calsanex.common.net;

public final class AdEvent49Logger$$ExternalSyntheticBackportWithForwarding0 {
}
