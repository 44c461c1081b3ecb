/*
 * Maps stored environment type strings to six constants, each paired with the Mode3d it requires,
 * absent for NONE and ROOM_3D. Unlike the sibling enums, the stored strings are kept as written,
 * so "room_3D" keeps its capital letter. fromValue matches exactly, while safeFromValue matches
 * ignoring case and falls back to fromValue only to throw.
 */
package com.talrerel.osmose.core.model.enums.project;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;

import java.util.Locale;

public enum EnvironmentType {

    NONE("none", Optional.absent()),
    ROOM_3D("room_3D", Optional.absent()),
    SERVER_CAPTURE("server_capture", Optional.fromNullable(Mode3d.FREEZE_PRECOMPUTED)),
    USER_CAPTURE("user_capture", Optional.fromNullable(Mode3d.FREEZE)),
    WHITEPAGE_CAPTURE("white_page", Optional.fromNullable(Mode3d.FREEZE_WHITE_PAGE)),
    WHITEPAGE_DRAFT("white_page_draft", Optional.fromNullable(Mode3d.WHITEPAGE_EDITOR));

    private final String serverValue;
    /**
     * Absent when the environment does not require a particular 3D mode.
     */
    private final Optional<Mode3d> required3dMode;

    EnvironmentType(final String serverValue, final Optional<Mode3d> required3dMode) {
        this.serverValue = serverValue;
        this.required3dMode = required3dMode;
    }

    public final String dbValue() {
        return this.serverValue;
    }

    public final Optional<Mode3d> required3dMode() {
        return this.required3dMode;
    }

    /**
     * This lowercases the input and compares it against the lowercased stored values.
     */
    public static EnvironmentType safeFromValue(String value) {
        if (value == null) {
            value = "";
        }
        value = value.toLowerCase(Locale.ENGLISH);
        for (final EnvironmentType type : values()) {
            if (type.dbValue().toLowerCase(Locale.ENGLISH).equals(value)) {
                return type;
            }
        }
        // Reached only when no lowercased stored value matched, and then no stored value can equal
        // this lowercased input exactly either, so this call always throws, quoting the lowercased
        // value.
        return fromValue(value);
    }

    /**
     * Case-sensitive: "room_3D" resolves to ROOM_3D but "room_3d" throws here, while safeFromValue
     * accepts both.
     */
    public static EnvironmentType fromValue(final String value) {
        for (final EnvironmentType type : values()) {
            if (type.dbValue().equals(value)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unrecognized environment type : " + value);
    }
}
