/*
 * Parses how a field can be searched and exposes isEnabled, which is false only for DISABLED, so
 * callers can test searchability without comparing constants.
 */
package com.talrerel.osmose.core.model.enums.fields;

import java.util.Locale;

public enum FieldSearchType {
    DISABLED("disabled", false),
    CONTAINS("contains", true),
    /**
     * Its server string "min_max" differs from the constant name, so lookups go through
     * serverValue, not name().
     */
    MINMAX("min_max", true);

    private final String serverValue;
    private final boolean isEnabled;

    FieldSearchType(String serverValue, boolean isEnabled) {
        this.serverValue = serverValue.toLowerCase(Locale.ENGLISH);
        this.isEnabled = isEnabled;
    }

    public final boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Null or unknown values throw IllegalArgumentException; there is no fallback to DISABLED.
     */
    public static FieldSearchType safeFromValue(String value) {
        if (value == null) value = "";
        return FieldSearchType.fromValue(value.toLowerCase(Locale.ENGLISH));
    }

    public static FieldSearchType fromValue(final String value) {
        for (FieldSearchType type : FieldSearchType.values()) {
            if (type.serverValue.equals(value)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unrecognized field search type : " + value);
    }

    public final String serverValue() {
        return this.serverValue;
    }
}
