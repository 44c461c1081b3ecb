/*
 * Builds three ordinal-indexed int tables at class initialization. Both _ConfigurationViewType
 * tables give ACCESSORY 1, SHADE 2, SHADE_CATEGORY 3 and SHADE_CATEGORY_CHOOSER 4, so
 * SHADE_CATEGORY's ordinal, for example, indexes an entry holding 3; any other constant reads 0.
 */
package com.talrerel.osmose.android.adapters;

import com.talrerel.osmose.android.runtimeObjects.CartRow;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration._ConfigurationViewType;

public final /* synthetic */ class ConfigurationViewTypeSwitchMap {
    public static final /* synthetic */ int[] $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$_ConfigurationViewType = new int[_ConfigurationViewType.values().length];
    public static final /* synthetic */ int[] $SwitchMap$com$talrerel$osmose$android$runtimeObjects$CartRuntimeItem$ItemType;
    public static final /* synthetic */ int[] $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$_ConfigurationViewType$;

    static {
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$_ConfigurationViewType[_ConfigurationViewType.ACCESSORY.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$_ConfigurationViewType[_ConfigurationViewType.SHADE.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$_ConfigurationViewType[_ConfigurationViewType.SHADE_CATEGORY.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$_ConfigurationViewType[_ConfigurationViewType.SHADE_CATEGORY_CHOOSER.ordinal()] = 4;
        // Despite the field's name, this array is sized and indexed by CartRow.RowType, and only
        // CART_ITEM is set, to 1; every other row type reads 0.
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$CartRuntimeItem$ItemType = new int[CartRow.RowType.values().length];
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$CartRuntimeItem$ItemType[CartRow.RowType.CART_ITEM.ordinal()] = 1;
        // A separate array with the same contents as the first table, so an entry written in one
        // does not show in the other.
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$_ConfigurationViewType$ = new int[_ConfigurationViewType.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$_ConfigurationViewType$[_ConfigurationViewType.ACCESSORY.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$_ConfigurationViewType$[_ConfigurationViewType.SHADE.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$_ConfigurationViewType$[_ConfigurationViewType.SHADE_CATEGORY.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$_ConfigurationViewType$[_ConfigurationViewType.SHADE_CATEGORY_CHOOSER.ordinal()] = 4;
    }
}
