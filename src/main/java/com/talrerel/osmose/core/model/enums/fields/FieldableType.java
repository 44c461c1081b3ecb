/*
 * Parses the fieldable type string; FURNITURE is the only constant, so any other value is
 * rejected.
 */
package com.talrerel.osmose.core.model.enums.fields;

import java.util.Locale;

public enum FieldableType {
    FURNITURE("furniture");

    private final String serverValue;

    FieldableType(String serverValue) {
        this.serverValue = serverValue.toLowerCase(Locale.ENGLISH);
    }

    /**
     * After lowercasing, only "furniture" succeeds; null, empty or other input ends in
     * IllegalArgumentException from fromValue.
     */
    public static FieldableType safeFromValue(String value) {
        if (value == null) value = "";
        return FieldableType.fromValue(value.toLowerCase(Locale.ENGLISH));
    }

    public static FieldableType fromValue(final String value) {
        for (FieldableType fieldableType : FieldableType.values()) {
            if (fieldableType.serverValue.equals(value)) {
                return fieldableType;
            }
        }
        throw new IllegalArgumentException("Unrecognized fieldable type : " + value);
    }

    public final String serverValue() {
        return this.serverValue;
    }
}
