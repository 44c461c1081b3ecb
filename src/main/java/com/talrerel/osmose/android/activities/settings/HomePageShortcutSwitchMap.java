/*
 * Gives each of seven ShortcutType constants a number from 1 to 7 in a table indexed by ordinal.
 * Constants not listed read 0, the zero default of a new int array.
 */
package com.talrerel.osmose.android.activities.settings;

import com.talrerel.osmose.core.model.objects.server.HomePageShortcut;

/**
 * Ordinal lookup table used by switches over home page shortcut types.
 */
public final class HomePageShortcutSwitchMap {
    public static final int[] SHORTCUT_TYPE_SWITCH = new int[HomePageShortcut.ShortcutType.values().length];

    static {
        // The array was sized from values().length, so every ordinal, listed or not, is a valid
        // index.
        SHORTCUT_TYPE_SWITCH[HomePageShortcut.ShortcutType.AR.ordinal()] = 1;
        SHORTCUT_TYPE_SWITCH[HomePageShortcut.ShortcutType.CATEGORY.ordinal()] = 2;
        SHORTCUT_TYPE_SWITCH[HomePageShortcut.ShortcutType.EXTERNAL_CATEGORY.ordinal()] = 3;
        SHORTCUT_TYPE_SWITCH[HomePageShortcut.ShortcutType.FURNITURE.ordinal()] = 4;
        SHORTCUT_TYPE_SWITCH[HomePageShortcut.ShortcutType.NEXT_PAGE.ordinal()] = 5;
        SHORTCUT_TYPE_SWITCH[HomePageShortcut.ShortcutType.QR_CODES.ordinal()] = 6;
        SHORTCUT_TYPE_SWITCH[HomePageShortcut.ShortcutType.WHITEPAGE.ordinal()] = 7;
    }
}
