/*
 * Validates file type names against a fixed set of lowercase string constants rather than an enum,
 * returning the validated string itself so callers keep working with plain strings.
 */
package com.talrerel.osmose.core.model.enums.documents;

import com.google.common.collect.Sets;

import java.util.Locale;
import java.util.Set;

public final class FileType {
    public static final String ANCHOR = "anchor";
    public static final String CATALOG_BACKGROUND = "catalogbackground";
    public static final String MARKERSET_DAT = "datfile";
    public static final String MARKSET_XML = "xmlfile";
    public static final String MODEL = "model";
    public static final String PARAM = "param";
    public static final String PHOTO = "photo";
    public static final String PROJECT = "project";
    public static final String TEXTURE = "texture";
    public static final String TTF = "ttf";
    /**
     * Lookup set for fromValue; a new constant must also be added here or fromValue will reject
     * it.
     */
    private static final Set<String> VALUES =
            Sets.newHashSet(
                    ANCHOR,
                    CATALOG_BACKGROUND,
                    MARKERSET_DAT,
                    MARKSET_XML,
                    MODEL,
                    PARAM,
                    PHOTO,
                    PROJECT,
                    TEXTURE,
                    TTF);

    /**
     * Private constructor; the class only holds constants and static helpers.
     */
    private FileType() {}

    /**
     * Lowercases first, so "Photo" returns "photo"; null becomes an empty string, which is not in
     * VALUES and so throws IllegalArgumentException.
     */
    public static String safeFromValue(String value) {
        if (value == null) value = "";
        return FileType.fromValue(value.toLowerCase(Locale.ENGLISH));
    }

    public static String fromValue(final String value) {
        if (!VALUES.contains(value)) {
            throw new IllegalArgumentException("Unrecognized file type : " + value);
        }
        return value;
    }
}
