/*
 * Maps the server's shade rotation strings to three constants, each stored lowercased. Callers
 * choose between fromValue, which throws on any unmatched string, and safeFromValue, which
 * lowercases its input and never throws.
 */
package com.talrerel.osmose.core.model.enums.shades;

import java.util.Locale;

public enum ShadeRotationStyle {

    DEACTIVATED("shade_rotation_deactivated"),
    ACTIVATED("shade_rotation_activated"),
    ACTIVABLE("shade_rotation_activable");

    private final String serverValue;

    ShadeRotationStyle(final String value) {
        this.serverValue = value.toLowerCase(Locale.ENGLISH);
    }

    public static ShadeRotationStyle safeFromValue(String value) {
        if (value == null) {
            value = "";
        }
        value = value.toLowerCase(Locale.ENGLISH);
        // For example, "Shade_Rotation_Activated" becomes "shade_rotation_activated" and resolves
        // to ACTIVATED; null becomes empty and falls into the catch below.
        try {
            return fromValue(value);
        } catch (final IllegalArgumentException e) {
            return DEACTIVATED;
        }
    }

    /**
     * Case-sensitive and strict: null, empty or mixed-case input throws IllegalArgumentException.
     */
    public static ShadeRotationStyle fromValue(final String value) {
        for (final ShadeRotationStyle status : ShadeRotationStyle.values()) {
            if (status.serverValue().equals(value)) {
                return status;
            }
        }
        throw new IllegalArgumentException("Unrecognized shade rotation style : " + value);
    }

    public final String serverValue() {
        return this.serverValue;
    }
}
