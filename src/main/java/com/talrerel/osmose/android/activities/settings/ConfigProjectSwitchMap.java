package com.talrerel.osmose.android.activities.settings;

import com.talrerel.osmose.android.runtimeObjects.recap.RecapItem;

/**
 * Ordinal lookup table used by switches over shared content types.
 */
public final class ConfigProjectSwitchMap {
    /**
     * Only CONFIG and PROJECT get case numbers; any other content type stays 0.
     */
    public static final int[] SHARE_CONTENT_TYPE_SWITCH = new int[RecapItem.RecapItemType.values().length];

    static {
        // Case numbers are positional labels only; changing one requires matching the switch that
        // reads this table.
        SHARE_CONTENT_TYPE_SWITCH[RecapItem.RecapItemType.CONFIG.ordinal()] = 1;
        SHARE_CONTENT_TYPE_SWITCH[RecapItem.RecapItemType.PROJECT.ordinal()] = 2;
    }
}
