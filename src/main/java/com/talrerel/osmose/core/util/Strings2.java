/*
 * Null-safe string checks: null and zero-length both count as empty.
 */
package com.talrerel.osmose.core.util;

public final class Strings2 {
    private Strings2() {
    }

    public static boolean isNotEmpty(final String value) {
        return value != null && !value.isEmpty();
    }
}
