/*
 * Maps the lowercase server strings "female" and "male" to enum constants and back; safeFromValue
 * normalizes case before the exact lookup in fromValue.
 */
package com.talrerel.osmose.core.model.enums.assembly;

import java.util.Locale;

public enum LocationType {
    FEMALE("female"),
    MALE("male");

    private final String serverValue;

    LocationType(String serverValue) {
        this.serverValue = serverValue.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Null becomes an empty string, which matches neither constant, so null input still ends in
     * IllegalArgumentException; "MALE" resolves to MALE.
     */
    public static LocationType safeFromValue(String value) {
        if (value == null) value = "";
        return LocationType.fromValue(value.toLowerCase(Locale.ENGLISH));
    }

    public static LocationType fromValue(final String value) {
        for (LocationType locationType : LocationType.values()) {
            if (locationType.serverValue.equals(value)) {
                return locationType;
            }
        }
        throw new IllegalArgumentException("Unrecognized location type : " + value);
    }

    public final String serverValue() {
        return this.serverValue;
    }
}
