/*
 * Builds two int tables at class load that map enum ordinals to small case numbers. Each listed
 * constant gets 1, 2 or 3, and every other slot keeps Java's default 0.
 */
package com.talrerel.osmose.android.activities.settings;

import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;

/**
 * Ordinal lookup tables used by switches over password purposes and 3D modes.
 */
public final class ActivityModeSwitchMap {
    public static final int[] PASSWORD_PURPOSE_SWITCH = new int[PasswordDialog.Purpose.values().length];
    public static final int[] MODE_3D_SWITCH;

    static {
        PASSWORD_PURPOSE_SWITCH[PasswordDialog.Purpose.PASSWORD_UNLOCK.ordinal()] = 1;
        PASSWORD_PURPOSE_SWITCH[PasswordDialog.Purpose.PASSWORD_STORE_MODE.ordinal()] = 2;
        // Sized from Mode3d.values().length, so any Mode3d ordinal is a valid index, even for a
        // mode that is not listed below.
        MODE_3D_SWITCH = new int[Mode3d.values().length];
        MODE_3D_SWITCH[Mode3d.VIEWER.ordinal()] = 1;
        MODE_3D_SWITCH[Mode3d.AR.ordinal()] = 2;
        MODE_3D_SWITCH[Mode3d.SERVER_DEFAULT.ordinal()] = 3;
    }
}
