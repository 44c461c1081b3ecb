package com.talrerel.osmose.android.adapters;

import com.talrerel.osmose.android.runtimeObjects.settings.SettingsItem;

/**
 * Switch mappings for the settings view types.
 */
public final class ViewTypeSwitchMapLegacy {
    /**
     * Keyed by enum ordinal with labels from 1 to 14. LICENSE is 10 here, against 6 and 8 in
     * ViewTypeSwitchMap, so each switch must read the table that matches its own case numbers.
     */
    public static final int[] VIEW_TYPE = new int[SettingsItem.ViewType.values().length];

    static {
        VIEW_TYPE[SettingsItem.ViewType.BUTTONS.ordinal()] = 1;
        VIEW_TYPE[SettingsItem.ViewType.BUTTON_WITH_LABEL.ordinal()] = 2;
        VIEW_TYPE[SettingsItem.ViewType.DECIMAL.ordinal()] = 3;
        VIEW_TYPE[SettingsItem.ViewType.EDIT_TEXT.ordinal()] = 4;
        VIEW_TYPE[SettingsItem.ViewType.EMPTY.ordinal()] = 5;
        VIEW_TYPE[SettingsItem.ViewType.TALREREL.ordinal()] = 6;
        VIEW_TYPE[SettingsItem.ViewType.SEPARATOR.ordinal()] = 7;
        VIEW_TYPE[SettingsItem.ViewType.SLIDER.ordinal()] = 8;
        VIEW_TYPE[SettingsItem.ViewType.SPINNER.ordinal()] = 9;
        // Placing LICENSE at 10 shifts SLIDER and SPINNER down to 8 and 9.
        VIEW_TYPE[SettingsItem.ViewType.LICENSE.ordinal()] = 10;
        VIEW_TYPE[SettingsItem.ViewType.SUBTITLE.ordinal()] = 11;
        VIEW_TYPE[SettingsItem.ViewType.SWITCH.ordinal()] = 12;
        VIEW_TYPE[SettingsItem.ViewType.TEXT_VALUE.ordinal()] = 13;
        VIEW_TYPE[SettingsItem.ViewType.TITLE.ordinal()] = 14;
    }
}
