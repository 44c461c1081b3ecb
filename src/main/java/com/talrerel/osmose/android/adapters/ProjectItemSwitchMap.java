/*
 * Holds one table indexed by RecapItem.RecapItemType ordinals, filled when the class initializes:
 * CONFIG 1, PROJECT 2, PROJECT_BOTTOM_SEPARATOR 3 and PROJECT_TOP_SEPARATOR 4. The array has one
 * slot per constant, so any constant indexes in range, and unlisted ones read 0.
 */
package com.talrerel.osmose.android.adapters;

import com.talrerel.osmose.android.runtimeObjects.recap.RecapItem;

public final /* synthetic */ class ProjectItemSwitchMap {
    public static final /* synthetic */ int[] $SwitchMap$com$talrerel$osmose$android$runtimeObjects$recap$RecapItems$RecapItem$ItemType = new int[RecapItem.RecapItemType.values().length];

    static {
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$recap$RecapItems$RecapItem$ItemType[RecapItem.RecapItemType.CONFIG.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$recap$RecapItems$RecapItem$ItemType[RecapItem.RecapItemType.PROJECT.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$recap$RecapItems$RecapItem$ItemType[RecapItem.RecapItemType.PROJECT_BOTTOM_SEPARATOR.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$recap$RecapItems$RecapItem$ItemType[RecapItem.RecapItemType.PROJECT_TOP_SEPARATOR.ordinal()] = 4;
    }
}
