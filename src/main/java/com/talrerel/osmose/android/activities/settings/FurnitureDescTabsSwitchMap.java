/*
 * Maps the ordinals of four ServerTabs constants to 1 through 4. Any other tab reads as 0, since
 * new int arrays start zeroed.
 */
package com.talrerel.osmose.android.activities.settings;

import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs;

/**
 * Ordinal lookup table used by switches over server furniture description tabs.
 */
public final class FurnitureDescTabsSwitchMap {
    public static final int[] SERVER_TABS_SWITCH = new int[FurnitureDescTabs.ServerTabs.values().length];

    static {
        // Numbers follow the order of these lines, not the tabs' ordinals, so ALBUM reads 1
        // wherever it is declared.
        SERVER_TABS_SWITCH[FurnitureDescTabs.ServerTabs.ALBUM.ordinal()] = 1;
        SERVER_TABS_SWITCH[FurnitureDescTabs.ServerTabs.DETAILS.ordinal()] = 2;
        SERVER_TABS_SWITCH[FurnitureDescTabs.ServerTabs.MORE_DETAILS.ordinal()] = 3;
        SERVER_TABS_SWITCH[FurnitureDescTabs.ServerTabs.PRESENTATION.ordinal()] = 4;
    }
}
