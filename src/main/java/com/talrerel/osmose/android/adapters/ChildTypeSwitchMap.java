/*
 * Fills seven ordinal-indexed int tables when the class initializes, alternating between ChildType
 * and CategoryChildrenAdapter.ItemType. Every ChildType table gives FURNITURE 1 and SERVER_CAPTURE
 * 2. Each array is sized by its enum's values().length, and constants not listed read 0. The
 * tables are separate arrays, so changing an entry in one leaves the others with the same contents
 * untouched.
 */
package com.talrerel.osmose.android.adapters;

import com.talrerel.osmose.core.model.enums.category_child.ChildType;

public final /* synthetic */ class ChildTypeSwitchMap {
    public static final /* synthetic */ int[] $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType = new int[ChildType.values().length];
    public static final /* synthetic */ int[] $SwitchMap$com$talrerel$osmose$android$adapters$CategoryChildrenAdapter$ItemType;
    public static final /* synthetic */ int[] $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$;
    public static final /* synthetic */ int[] $SwitchMap$com$talrerel$osmose$android$adapters$CategoryChildrenAdapter$ItemType$;
    public static final /* synthetic */ int[] $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$$;
    public static final /* synthetic */ int[] $SwitchMap$com$talrerel$osmose$android$adapters$CategoryChildrenAdapter$ItemType$$;
    public static final /* synthetic */ int[] $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$$$;

    static {
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType[ChildType.FURNITURE.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType[ChildType.SERVER_CAPTURE.ordinal()] = 2;
        // Only the first array gets a field initializer; this one and the later ones are created
        // here, in textual order, before outside code can see them, since reading any field first
        // runs the whole static block.
        $SwitchMap$com$talrerel$osmose$android$adapters$CategoryChildrenAdapter$ItemType = new int[CategoryChildrenAdapter.ItemType.values().length];
        $SwitchMap$com$talrerel$osmose$android$adapters$CategoryChildrenAdapter$ItemType[CategoryChildrenAdapter.ItemType.FOOTER_LINK.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$adapters$CategoryChildrenAdapter$ItemType[CategoryChildrenAdapter.ItemType.FOOTER_TEXT.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$adapters$CategoryChildrenAdapter$ItemType[CategoryChildrenAdapter.ItemType.CATEGORY_CHILD.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$ = new int[ChildType.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$[ChildType.FURNITURE.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$[ChildType.SERVER_CAPTURE.ordinal()] = 2;
        // Same ItemType numbering as the table above: FOOTER_LINK 1, FOOTER_TEXT 2, CATEGORY_CHILD
        // 3.
        $SwitchMap$com$talrerel$osmose$android$adapters$CategoryChildrenAdapter$ItemType$ = new int[CategoryChildrenAdapter.ItemType.values().length];
        $SwitchMap$com$talrerel$osmose$android$adapters$CategoryChildrenAdapter$ItemType$[CategoryChildrenAdapter.ItemType.FOOTER_LINK.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$adapters$CategoryChildrenAdapter$ItemType$[CategoryChildrenAdapter.ItemType.FOOTER_TEXT.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$adapters$CategoryChildrenAdapter$ItemType$[CategoryChildrenAdapter.ItemType.CATEGORY_CHILD.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$$ = new int[ChildType.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$$[ChildType.FURNITURE.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$$[ChildType.SERVER_CAPTURE.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$adapters$CategoryChildrenAdapter$ItemType$$ = new int[CategoryChildrenAdapter.ItemType.values().length];
        // This ItemType table numbers the constants in a different order, CATEGORY_CHILD 1,
        // FOOTER_LINK 2 and FOOTER_TEXT 3, so a number read from one ItemType table means nothing
        // in another: FOOTER_LINK reads 1 in the earlier tables but 2 here.
        $SwitchMap$com$talrerel$osmose$android$adapters$CategoryChildrenAdapter$ItemType$$[CategoryChildrenAdapter.ItemType.CATEGORY_CHILD.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$adapters$CategoryChildrenAdapter$ItemType$$[CategoryChildrenAdapter.ItemType.FOOTER_LINK.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$adapters$CategoryChildrenAdapter$ItemType$$[CategoryChildrenAdapter.ItemType.FOOTER_TEXT.ordinal()] = 3;
        // Fourth ChildType table, with the same contents as the three before it.
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$$$ = new int[ChildType.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$$$[ChildType.FURNITURE.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$$$[ChildType.SERVER_CAPTURE.ordinal()] = 2;
    }
}
