package com.talrerel.osmose.core.model.enums;

import com.google.common.collect.Sets;

import java.util.Locale;
import java.util.Set;

/**
 * Type of override target: accessory or furniture.
 */
public final class TargetOverrideType {

    /**
     * Types are plain string constants instead of an enum, so fromValue returns the input string
     * itself.
     */
    public static final String ACCESSORY = "accessory";
    public static final String FURNITURE = "furniture";

    /**
     * Membership set checked by fromValue; a new constant must also be added here or it will be
     * rejected.
     */
    private static final Set<String> VALUES = Sets.newHashSet(ACCESSORY, FURNITURE);

    private TargetOverrideType() {
    }

    /**
     * @param serverValue Override type server value, case insensitive; null is treated as an empty string.
     * @return type constant.
     * @throws IllegalArgumentException if type value is unknown.
     */
    public static String safeFromValue(final String serverValue) {
        // Unlike SortingOrder.safeFromValue, this has no fallback: null becomes an empty string,
        // which is not in VALUES and so still throws.
        final String value = (serverValue == null ? "" : serverValue).toLowerCase(Locale.ENGLISH);
        return fromValue(value);
    }

    /**
     * @param serverValue Override type server value.
     * @return serverValue.
     * @throws IllegalArgumentException if type value is unknown.
     */
    public static String fromValue(final String serverValue) {
        // Exact, case-sensitive match against VALUES; callers needing case folding should go
        // through safeFromValue.
        if (!VALUES.contains(serverValue)) {
            throw new IllegalArgumentException("Unrecognized target override type : " + serverValue);
        }
        return serverValue;
    }
}
