/*
 * Holds four ordinal-to-case tables for Mode3d, ModelType, PartChooserItem.PartChooserItemType and
 * PartChooser.PartType, all filled in one static block when the class loads. Each array is sized
 * from its enum's values(), so every ordinal is a valid index. A value not assigned here reads 0,
 * which no listed case number uses.
 */
package com.talrerel.osmose.core.app.modules;

import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem;

// Ordinal lookup tables used when switching over display-related enum values.
public final class DisplayMappings {
    /**
     * Mode3d cases run 1 to 5 in the order AR, FREEZE, FREEZE_WHITE_PAGE, FREEZE_PRECOMPUTED,
     * VIEWER; for example FREEZE_PRECOMPUTED.ordinal() looks up 4.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d = new int[Mode3d.values().length];
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$ModelType;
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$PartChooserItem$PartChooserItemType;
    public static final int[] $SwitchMap$com$talrerel$osmose$core$app$modules$PartChooser$PartType;

    static {
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d[Mode3d.AR.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d[Mode3d.FREEZE.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d[Mode3d.FREEZE_WHITE_PAGE.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d[Mode3d.FREEZE_PRECOMPUTED.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$Mode3d[Mode3d.VIEWER.ordinal()] = 5;
        // Only accessory and shade get cases, 1 and 2; any other ModelType value stays 0.
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$ModelType = new int[ModelType.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$ModelType[ModelType.accessory.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$enums_3d$ModelType[ModelType.shade.ordinal()] = 2;
        // PART_ITEM gives 1 and THEME_ITEM gives 2.
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$PartChooserItem$PartChooserItemType = new int[PartChooserItem.PartChooserItemType.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$PartChooserItem$PartChooserItemType[PartChooserItem.PartChooserItemType.PART_ITEM.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$PartChooserItem$PartChooserItemType[PartChooserItem.PartChooserItemType.THEME_ITEM.ordinal()] = 2;
        // PartType uses the same numbering as ModelType, ACCESSORY 1 and SHADE 2, but lives in its
        // own array because it is indexed by PartType ordinals.
        $SwitchMap$com$talrerel$osmose$core$app$modules$PartChooser$PartType = new int[PartChooser.PartType.values().length];
        $SwitchMap$com$talrerel$osmose$core$app$modules$PartChooser$PartType[PartChooser.PartType.ACCESSORY.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$app$modules$PartChooser$PartType[PartChooser.PartType.SHADE.ordinal()] = 2;
    }
}
