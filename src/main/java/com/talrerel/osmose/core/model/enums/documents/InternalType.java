/*
 * Maps the internal type strings "talrerel" and "hbm" to constants, with case-insensitive parsing
 * via safeFromValue.
 */
package com.talrerel.osmose.core.model.enums.documents;

public enum InternalType {
    TALREREL("talrerel"),
    HOME_BY_ME("hbm");

    private final String value;

    InternalType(String value) {
        this.value = value.toLowerCase();
    }

    /**
     * Null becomes an empty string and fails the lookup with IllegalArgumentException; "HBM"
     * resolves to HOME_BY_ME. Lowercasing here uses the JVM default locale.
     */
    public static InternalType safeFromValue(String value) {
        if (value == null) value = "";
        return InternalType.fromValue(value.toLowerCase());
    }

    public static InternalType fromValue(final String value) {
        for (InternalType internalType : InternalType.values()) {
            if (internalType.value.equals(value)) {
                return internalType;
            }
        }
        throw new IllegalArgumentException("Unrecognized file type : " + value);
    }

    public final String value() {
        return this.value;
    }
}
