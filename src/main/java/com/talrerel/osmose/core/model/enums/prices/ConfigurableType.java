/*
 * Maps the configurable type string sent by the server to its only constant, SHADE.
 */
package com.talrerel.osmose.core.model.enums.prices;

import java.util.Locale;

public enum ConfigurableType {

    SHADE("shade");

    private final String serverValue;

    ConfigurableType(final String value) {
        this.serverValue = value.toLowerCase(Locale.ENGLISH);
    }

    public static ConfigurableType safeFromValue(String value) {
        if (value == null) {
            value = "";
        }
        // Lowercasing lets "Shade" or "SHADE" resolve to SHADE; null becomes empty and, like any
        // other value besides "shade", makes fromValue throw.
        value = value.toLowerCase(Locale.ENGLISH);
        return fromValue(value);
    }

    public static ConfigurableType fromValue(final String value) {
        for (final ConfigurableType status : ConfigurableType.values()) {
            if (status.serverValue().equals(value)) {
                return status;
            }
        }
        throw new IllegalArgumentException("Unrecognized configurable type : " + value);
    }

    public final String serverValue() {
        return this.serverValue;
    }
}
