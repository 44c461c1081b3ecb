/*
 * Converts the server's field type string, "numeric" or "text", into a constant and back.
 */
package com.talrerel.osmose.core.model.enums.fields;

import java.util.Locale;

public enum FieldType {
    NUMERIC("numeric"),
    TEXT("text");

    private final String serverValue;

    FieldType(String serverValue) {
        this.serverValue = serverValue.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Case is normalized first, so "TEXT" gives TEXT; null becomes an empty string and throws
     * IllegalArgumentException from fromValue.
     */
    public static FieldType safeFromValue(String value) {
        if (value == null) value = "";
        return FieldType.fromValue(value.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Exact, case-sensitive scan over both constants.
     */
    public static FieldType fromValue(final String value) {
        for (FieldType type : FieldType.values()) {
            if (type.serverValue.equals(value)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unrecognized field type : " + value);
    }

    public final String serverValue() {
        return this.serverValue;
    }
}
