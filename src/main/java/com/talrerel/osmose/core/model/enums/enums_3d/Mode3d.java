/*
 * Describes each 3D mode by its server string plus five flags that callers query instead of
 * switching on the mode: whether it needs a specific environment, uses the camera, shows the
 * capture, shows whitepage drafts, or shows the room configuration. Lenient parsing through
 * safeFromValue falls back to VIEWER for null, empty or unknown strings.
 */
package com.talrerel.osmose.core.model.enums.enums_3d;

import java.util.Locale;

public enum Mode3d {
    /**
     * Both of these carry every flag false, so they enable none of the behaviours the accessors
     * report.
     */
    SERVER_DEFAULT("server_default", false, false, false, false, false),
    USE_COMPANY_VALUE("use_company_value", false, false, false, false, false),

    /**
     * AR is the only mode whose usesCamera flag is true; VIEWER is the only one with
     * displayRoomConfiguration set.
     */
    AR("ar", false, true, false, false, false),
    ERASER("eraser", true, false, false, false, false),
    EXPOSURE_FIX("exposure_fix", true, false, false, false, false),
    /**
     * Displaying the capture is set only for the three freeze modes and VERTICALITY, each of which
     * also needs a specific environment.
     */
    FREEZE("freeze", true, false, true, false, false),
    FREEZE_PRECOMPUTED("freeze_precomputed", true, false, true, false, false),
    FREEZE_WHITE_PAGE("freeze_whitepage", true, false, true, false, false),
    LINE_EDITOR("line_editor", true, false, false, false, false),
    MASK_EDITOR("mask_editor", true, false, false, false, false),
    VERTICALITY("verticality", true, false, true, false, false),
    VIEWER("viewer", false, false, false, false, true),
    /**
     * Both whitepage modes show drafts, but only the editor needs a specific environment.
     */
    WHITEPAGE_CAMERA("whitepage_camera", false, false, false, true, false),
    WHITEPAGE_EDITOR("whitepage_editor", true, false, false, true, false);

    private final String serverValue;
    private final boolean needsSpecificEnvironment;
    private final boolean usesCamera;
    private final boolean displayCapture;
    private final boolean displayWhitepageDraft;
    private final boolean displayRoomConfiguration;

    Mode3d(
            String serverValue,
            boolean needsSpecificEnvironment,
            boolean usesCamera,
            boolean displayCapture,
            boolean displayWhitepageDraft,
            boolean displayRoomConfiguration) {
        this.serverValue = serverValue.toLowerCase(Locale.ENGLISH);
        this.needsSpecificEnvironment = needsSpecificEnvironment;
        this.usesCamera = usesCamera;
        this.displayCapture = displayCapture;
        this.displayWhitepageDraft = displayWhitepageDraft;
        this.displayRoomConfiguration = displayRoomConfiguration;
    }

    public final String serverValue() {
        return this.serverValue;
    }

    public final boolean needsSpecificEnvironment() {
        return needsSpecificEnvironment;
    }

    public final boolean useCamera() {
        return usesCamera;
    }

    public final boolean displayCapture() {
        return displayCapture;
    }

    public final boolean displayWhitepageDrafts() {
        return displayWhitepageDraft;
    }

    public final boolean displayRoomConfiguration() {
        return displayRoomConfiguration;
    }

    /**
     * Never throws: "FREEZE" resolves to FREEZE after lowercasing, while null, empty or
     * unrecognized input returns VIEWER.
     */
    public static Mode3d safeFromValue(String value) {
        if (value == null) value = "";
        value = value.toLowerCase(Locale.ENGLISH);
        try {
            return Mode3d.fromValue(value);
        } catch (IllegalArgumentException e) {
            return VIEWER;
        }
    }

    public static Mode3d fromValue(final String value) {
        for (Mode3d mode3d : Mode3d.values()) {
            if (mode3d.serverValue.equals(value)) {
                return mode3d;
            }
        }
        throw new IllegalArgumentException("Unrecognized 3D mode : " + value);
    }
}
