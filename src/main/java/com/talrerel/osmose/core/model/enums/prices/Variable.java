/*
 * Maps the two price variable strings sent by the server to constants, each stored lowercased.
 */
package com.talrerel.osmose.core.model.enums.prices;

import java.util.Locale;

public enum Variable {

    IGNORE_PRICE("ignore_price"),
    PERCENT_FURNITURE_PRICE("percent_furniture_price");

    private final String serverValue;

    Variable(final String value) {
        this.serverValue = value.toLowerCase(Locale.ENGLISH);
    }

    public static Variable safeFromValue(String value) {
        if (value == null) {
            value = "";
        }
        // Lowercasing lets "IGNORE_PRICE" match "ignore_price"; null becomes an empty string,
        // which matches nothing, so fromValue throws IllegalArgumentException.
        value = value.toLowerCase(Locale.ENGLISH);
        return fromValue(value);
    }

    public static Variable fromValue(final String value) {
        for (final Variable status : Variable.values()) {
            if (status.serverValue().equals(value)) {
                return status;
            }
        }
        throw new IllegalArgumentException("Unrecognized variable : " + value);
    }

    public final String serverValue() {
        return this.serverValue;
    }
}
