/*
 * Holds three ordinal-to-case tables: one for _ConfigurationViewType and two indexed by
 * CartController enums. The static block fills them in order, creating each of the last two arrays
 * just before writing its entries. All three final fields are assigned once class initialisation
 * finishes.
 */
package com.talrerel.osmose.core.cart;

import com.talrerel.osmose.core.model.objects.runtime.views.configuration._ConfigurationViewType;

// Ordinal lookup tables used when switching over configuration view enum values.
public final class ConfigurationViewMappings {
    /**
     * The seven view types get cases 1 to 7 in the order written below; for example ACCESSORY
     * gives 3 and SHADE_CATEGORY_CHOOSER gives 7.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$_ConfigurationViewType = new int[_ConfigurationViewType.values().length];
    /**
     * Sized and indexed by CartController.EmailSubjectStyle ordinals, not by a HeaderStyle type:
     * CLASSIC gives 1 and PRODUCT_NAMES gives 2.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$app$configuration$cart$ConfigurationViewBuilder$HeaderStyle;
    /**
     * Indexed by CartController.FamilyStyle ordinals: CLASSIC gives 1 and PART_FAMILY gives 2;
     * both style tables start at 1, leaving 0 for values with no entry.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$app$configuration$cart$ConfigurationViewBuilder$ListStyle;

    static {
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$_ConfigurationViewType[_ConfigurationViewType.FURNITURE.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$_ConfigurationViewType[_ConfigurationViewType.SHADE_HEADER.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$_ConfigurationViewType[_ConfigurationViewType.ACCESSORY.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$_ConfigurationViewType[_ConfigurationViewType.SHADE.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$_ConfigurationViewType[_ConfigurationViewType.ACCESSORY_HEADER.ordinal()] = 5;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$_ConfigurationViewType[_ConfigurationViewType.SHADE_CATEGORY.ordinal()] = 6;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$_ConfigurationViewType[_ConfigurationViewType.SHADE_CATEGORY_CHOOSER.ordinal()] = 7;
        // This array must be allocated here, before its entries are written on the next lines, or
        // those writes would hit a null array.
        $SwitchMap$com$talrerel$osmose$core$app$configuration$cart$ConfigurationViewBuilder$HeaderStyle = new int[CartController.EmailSubjectStyle.values().length];
        $SwitchMap$com$talrerel$osmose$core$app$configuration$cart$ConfigurationViewBuilder$HeaderStyle[CartController.EmailSubjectStyle.CLASSIC.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$app$configuration$cart$ConfigurationViewBuilder$HeaderStyle[CartController.EmailSubjectStyle.PRODUCT_NAMES.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$app$configuration$cart$ConfigurationViewBuilder$ListStyle = new int[CartController.FamilyStyle.values().length];
        $SwitchMap$com$talrerel$osmose$core$app$configuration$cart$ConfigurationViewBuilder$ListStyle[CartController.FamilyStyle.CLASSIC.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$app$configuration$cart$ConfigurationViewBuilder$ListStyle[CartController.FamilyStyle.PART_FAMILY.ordinal()] = 2;
    }
}
