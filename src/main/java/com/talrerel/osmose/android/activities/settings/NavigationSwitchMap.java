/*
 * Builds two independent tables, one over DisplayMode and one over ItemAction. Each is indexed by
 * ordinal and holds 1-based case numbers for the listed constants and 0 for the rest.
 */
package com.talrerel.osmose.android.activities.settings;

import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem;

/**
 * Ordinal lookup tables used by switches over navigation dimension modes and actions.
 */
public final class NavigationSwitchMap {
    public static final int[] DIMENSIONS_MODE_SWITCH = new int[NavigationItem.DisplayMode.values().length];
    public static final int[] ACTION_SWITCH;

    static {
        DIMENSIONS_MODE_SWITCH[NavigationItem.DisplayMode.PARAMETRIC_DIMENSIONS.ordinal()] = 1;
        DIMENSIONS_MODE_SWITCH[NavigationItem.DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME.ordinal()] = 2;
        // Created after the first table is filled, with numbering that restarts at 1 because it
        // covers a different enum.
        ACTION_SWITCH = new int[NavigationItem.ItemAction.values().length];
        ACTION_SWITCH[NavigationItem.ItemAction.ADD_TO_CART.ordinal()] = 1;
        ACTION_SWITCH[NavigationItem.ItemAction.DISPLAY_CATEGORY.ordinal()] = 2;
        ACTION_SWITCH[NavigationItem.ItemAction.VISUALIZE.ordinal()] = 3;
    }
}
