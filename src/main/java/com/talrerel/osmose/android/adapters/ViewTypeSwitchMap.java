/*
 * Builds two lookup tables once, at class load, that turn a settings item type's ordinal into a
 * case number from 1 to 14. Both arrays are sized by values().length, so any constant with no
 * assignment here keeps Java's default 0, which no listed type uses.
 */
package com.talrerel.osmose.android.adapters;

import com.talrerel.osmose.android.runtimeObjects.settings.SettingsItem;

/**
 * Switch mappings for the settings view types.
 */
public final class ViewTypeSwitchMap {
    /**
     * Indexing by ordinal() means the number stays tied to the type even if the enum is reordered;
     * SLIDER maps to 8 here whatever its position.
     */
    public static final int[] VIEW_TYPE = new int[SettingsItem.ItemType.values().length];
    /**
     * Holds the same fourteen constants as VIEW_TYPE, but TALREREL, SEPARATOR and LICENSE get
     * different numbers, so values from the two tables must never be compared or swapped.
     */
    public static final int[] VIEW_TYPE_ALT;

    static {
        // The numbers do not follow a single rule: LICENSE gets 6 and TALREREL 7, then SLIDER 8
        // and SEPARATOR 9.
        VIEW_TYPE[SettingsItem.ItemType.BUTTONS.ordinal()] = 1;
        VIEW_TYPE[SettingsItem.ItemType.BUTTON_WITH_LABEL.ordinal()] = 2;
        VIEW_TYPE[SettingsItem.ItemType.DECIMAL.ordinal()] = 3;
        VIEW_TYPE[SettingsItem.ItemType.EDIT_TEXT.ordinal()] = 4;
        VIEW_TYPE[SettingsItem.ItemType.EMPTY.ordinal()] = 5;
        VIEW_TYPE[SettingsItem.ItemType.LICENSE.ordinal()] = 6;
        VIEW_TYPE[SettingsItem.ItemType.TALREREL.ordinal()] = 7;
        VIEW_TYPE[SettingsItem.ItemType.SLIDER.ordinal()] = 8;
        VIEW_TYPE[SettingsItem.ItemType.SEPARATOR.ordinal()] = 9;
        VIEW_TYPE[SettingsItem.ItemType.SPINNER.ordinal()] = 10;
        VIEW_TYPE[SettingsItem.ItemType.SUBTITLE.ordinal()] = 11;
        VIEW_TYPE[SettingsItem.ItemType.SWITCH.ordinal()] = 12;
        VIEW_TYPE[SettingsItem.ItemType.TEXT_VALUE.ordinal()] = 13;
        VIEW_TYPE[SettingsItem.ItemType.TITLE.ordinal()] = 14;
        // The array has to be created here, before the writes below, because the final field is
        // assigned only inside this static block; writing an entry first would throw a
        // NullPointerException.
        VIEW_TYPE_ALT = new int[SettingsItem.ItemType.values().length];
        VIEW_TYPE_ALT[SettingsItem.ItemType.BUTTONS.ordinal()] = 1;
        VIEW_TYPE_ALT[SettingsItem.ItemType.BUTTON_WITH_LABEL.ordinal()] = 2;
        VIEW_TYPE_ALT[SettingsItem.ItemType.DECIMAL.ordinal()] = 3;
        VIEW_TYPE_ALT[SettingsItem.ItemType.EDIT_TEXT.ordinal()] = 4;
        VIEW_TYPE_ALT[SettingsItem.ItemType.EMPTY.ordinal()] = 5;
        // From here on the numbering differs from VIEW_TYPE: TALREREL is 6, SEPARATOR 7, LICENSE 8
        // and SLIDER 9. SLIDER is therefore 8 in the first table but 9 in this one.
        VIEW_TYPE_ALT[SettingsItem.ItemType.TALREREL.ordinal()] = 6;
        VIEW_TYPE_ALT[SettingsItem.ItemType.SEPARATOR.ordinal()] = 7;
        VIEW_TYPE_ALT[SettingsItem.ItemType.LICENSE.ordinal()] = 8;
        VIEW_TYPE_ALT[SettingsItem.ItemType.SLIDER.ordinal()] = 9;
        VIEW_TYPE_ALT[SettingsItem.ItemType.SPINNER.ordinal()] = 10;
        VIEW_TYPE_ALT[SettingsItem.ItemType.SUBTITLE.ordinal()] = 11;
        VIEW_TYPE_ALT[SettingsItem.ItemType.SWITCH.ordinal()] = 12;
        VIEW_TYPE_ALT[SettingsItem.ItemType.TEXT_VALUE.ordinal()] = 13;
        VIEW_TYPE_ALT[SettingsItem.ItemType.TITLE.ordinal()] = 14;
    }
}
