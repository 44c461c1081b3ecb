/*
 * Maps ProjectButtons ordinals to 1 for SORT and 2 for SEARCH. Every other button keeps the
 * default 0.
 */
package com.talrerel.osmose.android.activities.settings;

import com.talrerel.osmose.android.interfaces.controllers.AppProjectController.ProjectButtons;

/**
 * Ordinal lookup table used by switches over toolbar actions.
 */
public final class ChooserSwitchMap {
    public static final int[] TOOLBAR_ACTION_SWITCH = new int[ProjectButtons.values().length];

    static {
        TOOLBAR_ACTION_SWITCH[ProjectButtons.SORT.ordinal()] = 1;
        TOOLBAR_ACTION_SWITCH[ProjectButtons.SEARCH.ordinal()] = 2;
    }
}
