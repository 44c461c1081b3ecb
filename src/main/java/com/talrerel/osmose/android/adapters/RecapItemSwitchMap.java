/*
 * Fills four ordinal-indexed int tables at class initialization: two for RecapItem.RecapItemType
 * and one each for ProjectRecapView.ProjectRecapItemPosition and _ConfigurationViewType. Each
 * array has one slot per constant of its enum, and constants not listed read 0. The field names
 * mention RecapItems$RecapItem$ItemType, but those arrays are sized and indexed by
 * RecapItem.RecapItemType.
 */
package com.talrerel.osmose.android.adapters;

import com.talrerel.osmose.android.runtimeObjects.recap.RecapItem;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration._ConfigurationViewType;
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView;

public final /* synthetic */ class RecapItemSwitchMap {
    public static final /* synthetic */ int[] $SwitchMap$com$talrerel$osmose$android$runtimeObjects$recap$RecapItems$RecapItem$ItemType = new int[RecapItem.RecapItemType.values().length];
    public static final /* synthetic */ int[] $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$project$ProjectRecapView$ProjectRecapItemPosition;
    public static final /* synthetic */ int[] $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$_ConfigurationViewType;
    public static final /* synthetic */ int[] $SwitchMap$com$talrerel$osmose$android$runtimeObjects$recap$RecapItems$RecapItem$ItemType$;

    static {
        // The first table is created by its field initializer, which runs before this block, so it
        // can be written here straight away.
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$recap$RecapItems$RecapItem$ItemType[RecapItem.RecapItemType.CONFIG.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$recap$RecapItems$RecapItem$ItemType[RecapItem.RecapItemType.PROJECT.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$recap$RecapItems$RecapItem$ItemType[RecapItem.RecapItemType.PROJECT_BOTTOM_SEPARATOR.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$recap$RecapItems$RecapItem$ItemType[RecapItem.RecapItemType.PROJECT_TOP_SEPARATOR.ordinal()] = 4;
        // Only ALONE, BOTTOM and MIDDLE are numbered, 1 to 3; any other position constant reads 0.
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$project$ProjectRecapView$ProjectRecapItemPosition = new int[ProjectRecapView.ProjectRecapItemPosition.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$project$ProjectRecapView$ProjectRecapItemPosition[ProjectRecapView.ProjectRecapItemPosition.ALONE.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$project$ProjectRecapView$ProjectRecapItemPosition[ProjectRecapView.ProjectRecapItemPosition.BOTTOM.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$project$ProjectRecapView$ProjectRecapItemPosition[ProjectRecapView.ProjectRecapItemPosition.MIDDLE.ordinal()] = 3;
        // This _ConfigurationViewType table numbers the constants differently from
        // ConfigurationViewTypeSwitchMap: ACCESSORY reads 3 here but 1 there, and SHADE reads 5
        // here but 2 there, so each table's numbers hold only for the code that reads that table.
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$_ConfigurationViewType = new int[_ConfigurationViewType.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$_ConfigurationViewType[_ConfigurationViewType.FURNITURE.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$_ConfigurationViewType[_ConfigurationViewType.ACCESSORY_HEADER.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$_ConfigurationViewType[_ConfigurationViewType.ACCESSORY.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$_ConfigurationViewType[_ConfigurationViewType.SHADE_HEADER.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$_ConfigurationViewType[_ConfigurationViewType.SHADE.ordinal()] = 5;
        // Second RecapItemType table, with the same numbering as the first but in its own array.
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$recap$RecapItems$RecapItem$ItemType$ = new int[RecapItem.RecapItemType.values().length];
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$recap$RecapItems$RecapItem$ItemType$[RecapItem.RecapItemType.CONFIG.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$recap$RecapItems$RecapItem$ItemType$[RecapItem.RecapItemType.PROJECT.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$recap$RecapItems$RecapItem$ItemType$[RecapItem.RecapItemType.PROJECT_BOTTOM_SEPARATOR.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$recap$RecapItems$RecapItem$ItemType$[RecapItem.RecapItemType.PROJECT_TOP_SEPARATOR.ordinal()] = 4;
    }
}
