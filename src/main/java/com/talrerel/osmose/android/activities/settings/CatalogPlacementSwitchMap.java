/*
 * Fills two tables indexed by ViewKey ordinal, and each numbers its own subset of view keys from 1
 * upward. Keys left out of a table read as 0, the int array default. The two tables number the
 * same keys differently, so a value is only meaningful with the table it came from.
 */
package com.talrerel.osmose.android.activities.settings;

import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey;

/**
 * Ordinal lookup tables used by two switches over fragment placements.
 */
public final class CatalogPlacementSwitchMap {
    public static final int[] PLACEMENT_SWITCH_1 = new int[ViewKey.values().length];
    public static final int[] PLACEMENT_SWITCH_2;

    static {
        // Indices come from ordinal() at class load, so CATALOG_IN_ACTIVITY reads 1 here wherever
        // it sits in the ViewKey declaration.
        PLACEMENT_SWITCH_1[ViewKey.CATALOG_IN_ACTIVITY.ordinal()] = 1;
        PLACEMENT_SWITCH_1[ViewKey.CATALOG_IN_DRAWER.ordinal()] = 2;
        PLACEMENT_SWITCH_1[ViewKey.CATALOG_IN_VISUALIZATION.ordinal()] = 3;
        PLACEMENT_SWITCH_1[ViewKey.CATALOG_DATASHEET_IN_VISUALIZATION.ordinal()] = 4;
        PLACEMENT_SWITCH_1[ViewKey.CATALOG_REPLACEMENT_IN_VISUALIZATION.ordinal()] = 5;
        PLACEMENT_SWITCH_1[ViewKey.CATALOG_SEARCH_IN_DRAWER.ordinal()] = 6;
        PLACEMENT_SWITCH_2 = new int[ViewKey.values().length];
        PLACEMENT_SWITCH_2[ViewKey.CATALOG_IN_DRAWER.ordinal()] = 1;
        PLACEMENT_SWITCH_2[ViewKey.CATALOG_SEARCH_IN_DRAWER.ordinal()] = 2;
        // BOOKMARKS_IN_VISUALIZATION and several keys below appear only in this second table, so
        // PLACEMENT_SWITCH_1 returns 0 for them.
        PLACEMENT_SWITCH_2[ViewKey.BOOKMARKS_IN_VISUALIZATION.ordinal()] = 3;
        PLACEMENT_SWITCH_2[ViewKey.CATALOG_DATASHEET_IN_VISUALIZATION.ordinal()] = 4;
        PLACEMENT_SWITCH_2[ViewKey.CATALOG_IN_VISUALIZATION.ordinal()] = 5;
        PLACEMENT_SWITCH_2[ViewKey.CATALOG_REPLACEMENT_IN_VISUALIZATION.ordinal()] = 6;
        PLACEMENT_SWITCH_2[ViewKey.COLLECTION_IN_VISUALIZATION.ordinal()] = 7;
        PLACEMENT_SWITCH_2[ViewKey.CATALOG_IN_HOME_PRIMARY.ordinal()] = 8;
        PLACEMENT_SWITCH_2[ViewKey.CATALOG_IN_HOME_SECONDARY.ordinal()] = 9;
        // CATALOG_IN_ACTIVITY is 1 in the first table but 10 here.
        PLACEMENT_SWITCH_2[ViewKey.CATALOG_IN_ACTIVITY.ordinal()] = 10;
    }
}
