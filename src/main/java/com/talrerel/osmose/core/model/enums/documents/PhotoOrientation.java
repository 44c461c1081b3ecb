/*
 * Validates photo orientation strings against the two lowercase constants, returning the string
 * itself rather than an enum value.
 */
package com.talrerel.osmose.core.model.enums.documents;

import com.google.common.collect.Sets;

import java.util.Locale;
import java.util.Set;

public final class PhotoOrientation {
    public static final String LANDSCAPE = "landscape";
    public static final String PORTRAIT = "portrait";
    private static final Set<String> VALUES =
            Sets.newHashSet(LANDSCAPE, PORTRAIT);

    private PhotoOrientation() {}

    /**
     * Case-insensitive: "Landscape" returns "landscape"; null or any other value throws
     * IllegalArgumentException.
     */
    public static String safeFromValue(String value) {
        if (value == null) value = "";
        return PhotoOrientation.fromValue(value.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Requires exact lowercase input.
     */
    public static String fromValue(final String value) {
        if (!VALUES.contains(value)) {
            throw new IllegalArgumentException("Unrecognized photo orientation : " + value);
        }
        return value;
    }
}
