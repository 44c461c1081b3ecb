/*
 * Fills four ChildType tables when the class initializes, each giving FURNITURE 1 and
 * SERVER_CAPTURE 2 and each sized by ChildType.values().length, so every ordinal is in range;
 * constants not listed read 0. The four are separate arrays with equal contents, so a write to one
 * shows in none of the others.
 */
package com.talrerel.osmose.android.adapters;

import com.talrerel.osmose.core.model.enums.category_child.ChildType;

public final /* synthetic */ class ChildTypeOnlySwitchMap {
    public static final /* synthetic */ int[] $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType = new int[ChildType.values().length];
    public static final /* synthetic */ int[] $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$;
    public static final /* synthetic */ int[] $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$$;
    public static final /* synthetic */ int[] $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$$$;

    static {
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType[ChildType.FURNITURE.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType[ChildType.SERVER_CAPTURE.ordinal()] = 2;
        // Fields without an initializer start out null and get their arrays here; the whole block
        // runs before code outside the class can read them, since such a read first triggers class
        // initialization.
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$ = new int[ChildType.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$[ChildType.FURNITURE.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$[ChildType.SERVER_CAPTURE.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$$ = new int[ChildType.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$$[ChildType.FURNITURE.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$$[ChildType.SERVER_CAPTURE.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$$$ = new int[ChildType.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$$$[ChildType.FURNITURE.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$$$[ChildType.SERVER_CAPTURE.ordinal()] = 2;
    }
}
