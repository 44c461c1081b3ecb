/*
 * Validates fileable type strings against a fixed set of nineteen lowercase constants and hands
 * back the validated string, so callers use plain strings rather than an enum. safeFromValue
 * normalizes case and null, then delegates to fromValue, which does the membership check and
 * throws on anything unknown.
 */
package com.talrerel.osmose.core.model.enums.documents;

import com.google.common.collect.Sets;

import java.util.Locale;
import java.util.Set;

public final class FileableType {
    public static final String FILEABLE_TYPE_PERSONALIZATION = "apppersonalization";
    public static final String FILEABLE_TYPE_ACCESSORY = "accessory";
    /**
     * Contains "::" and is matched literally; lowercasing in safeFromValue leaves it intact, so
     * "Accessorization::Theme" resolves to this value.
     */
    public static final String FILEABLE_TYPE_ASSEMBLY_THEME = "accessorization::theme";
    public static final String FILEABLE_TYPE_CATALOG = "catalog";
    public static final String FILEABLE_TYPE_CATEGORY = "category";
    public static final String FILEABLE_TYPE_COLLECTION = "collection";
    public static final String FILEABLE_TYPE_FURNITURE = "furniture";
    public static final String FILEABLE_TYPE_HOMEPAGE = "homepage";
    public static final String FILEABLE_TYPE_HOMEPAGE_SHORTCUTS = "shortcut";
    public static final String FILEABLE_TYPE_MARKERSET = "markerset";
    public static final String FILEABLE_TYPE_PHOTO_VERSION = "photoversion";
    public static final String FILEABLE_TYPE_POINT_OF_INFORMATION = "pointofinformation";
    public static final String FILEABLE_TYPE_PREDEFINED_PROJECT = "predefinedproject";
    public static final String FILEABLE_TYPE_SERVER_CAPTURE = "capture";
    public static final String FILEABLE_TYPE_SHADE = "shade";
    public static final String FILEABLE_TYPE_SHADE_CATEGORY = "shadecategory";
    public static final String FILEABLE_TYPE_STRUCTURE = "structure";
    public static final String FILEABLE_TYPE_THEME = "theme";
    public static final String FILEABLE_TYPE_TREND = "trend";
    /**
     * Every public constant above is listed here; a constant left out of this set would be
     * rejected by fromValue even though callers can reference it.
     */
    private static final Set<String> VALUES =
            Sets.newHashSet(
                    FILEABLE_TYPE_PERSONALIZATION,
                    FILEABLE_TYPE_ACCESSORY,
                    FILEABLE_TYPE_ASSEMBLY_THEME,
                    FILEABLE_TYPE_CATALOG,
                    FILEABLE_TYPE_CATEGORY,
                    FILEABLE_TYPE_COLLECTION,
                    FILEABLE_TYPE_FURNITURE,
                    FILEABLE_TYPE_HOMEPAGE,
                    FILEABLE_TYPE_HOMEPAGE_SHORTCUTS,
                    FILEABLE_TYPE_MARKERSET,
                    FILEABLE_TYPE_PHOTO_VERSION,
                    FILEABLE_TYPE_POINT_OF_INFORMATION,
                    FILEABLE_TYPE_PREDEFINED_PROJECT,
                    FILEABLE_TYPE_SERVER_CAPTURE,
                    FILEABLE_TYPE_SHADE,
                    FILEABLE_TYPE_SHADE_CATEGORY,
                    FILEABLE_TYPE_STRUCTURE,
                    FILEABLE_TYPE_THEME,
                    FILEABLE_TYPE_TREND);

    /**
     * Not instantiable; all members are static.
     */
    private FileableType() {}

    /**
     * Null is replaced with an empty string, which is not in VALUES, so it throws
     * IllegalArgumentException instead of a NullPointerException from toLowerCase.
     */
    public static String safeFromValue(String value) {
        if (value == null) value = "";
        return FileableType.fromValue(value.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Exact, case-sensitive check: "Furniture" fails here but succeeds through safeFromValue. On
     * success the same string passed in is returned.
     */
    public static String fromValue(final String value) {
        if (!VALUES.contains(value)) {
            throw new IllegalArgumentException("Unrecognized fileable type : " + value);
        }
        return value;
    }
}
