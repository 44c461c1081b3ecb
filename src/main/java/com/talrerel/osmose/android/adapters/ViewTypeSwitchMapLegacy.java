/*
 * Builds one table once, at class load, that turns a settings item type's ordinal into a case
 * number from 1 to 14. Any type without an entry here keeps 0.
 */
package com.talrerel.osmose.android.adapters;

import com.talrerel.osmose.android.runtimeObjects.settings.SettingsItem;

/**
 * Switch mappings for the settings view types.
 */
public final class ViewTypeSwitchMapLegacy {
    public static final int[] VIEW_TYPE = new int[SettingsItem.ItemType.values().length];

    static {
        VIEW_TYPE[SettingsItem.ItemType.BUTTONS.ordinal()] = 1;
        VIEW_TYPE[SettingsItem.ItemType.BUTTON_WITH_LABEL.ordinal()] = 2;
        VIEW_TYPE[SettingsItem.ItemType.DECIMAL.ordinal()] = 3;
        VIEW_TYPE[SettingsItem.ItemType.EDIT_TEXT.ordinal()] = 4;
        VIEW_TYPE[SettingsItem.ItemType.EMPTY.ordinal()] = 5;
        // The order here is TALREREL 6, SEPARATOR 7, SLIDER 8, SPINNER 9 and LICENSE 10, which
        // matches neither table in ViewTypeSwitchMap. A number from this table only names the
        // right type when it is read back through this same table.
        VIEW_TYPE[SettingsItem.ItemType.TALREREL.ordinal()] = 6;
        VIEW_TYPE[SettingsItem.ItemType.SEPARATOR.ordinal()] = 7;
        VIEW_TYPE[SettingsItem.ItemType.SLIDER.ordinal()] = 8;
        VIEW_TYPE[SettingsItem.ItemType.SPINNER.ordinal()] = 9;
        VIEW_TYPE[SettingsItem.ItemType.LICENSE.ordinal()] = 10;
        VIEW_TYPE[SettingsItem.ItemType.SUBTITLE.ordinal()] = 11;
        VIEW_TYPE[SettingsItem.ItemType.SWITCH.ordinal()] = 12;
        VIEW_TYPE[SettingsItem.ItemType.TEXT_VALUE.ordinal()] = 13;
        VIEW_TYPE[SettingsItem.ItemType.TITLE.ordinal()] = 14;
    }
}
