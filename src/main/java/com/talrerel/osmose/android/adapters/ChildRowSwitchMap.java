/*
 * Builds two ordinal-indexed int tables when the class initializes: ChildType maps FURNITURE to 1
 * and SERVER_CAPTURE to 2, and CategoryChildrenAdapter.ItemType maps FOOTER_LINK, FOOTER_TEXT and
 * CATEGORY_CHILD to 1, 2 and 3. Each array is as long as its enum's values(), so every constant's
 * ordinal is a valid index, and constants not listed read 0.
 */
package com.talrerel.osmose.android.adapters;

import com.talrerel.osmose.core.model.enums.category_child.ChildType;

public final /* synthetic */ class ChildRowSwitchMap {
    public static final /* synthetic */ int[] $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType = new int[ChildType.values().length];
    public static final /* synthetic */ int[] $SwitchMap$com$talrerel$osmose$android$adapters$CategoryChildrenAdapter$ItemType;

    static {
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType[ChildType.FURNITURE.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType[ChildType.SERVER_CAPTURE.ordinal()] = 2;
        // This array is created inside the static block, after the first table has been filled,
        // because its field has no initializer.
        $SwitchMap$com$talrerel$osmose$android$adapters$CategoryChildrenAdapter$ItemType = new int[CategoryChildrenAdapter.ItemType.values().length];
        $SwitchMap$com$talrerel$osmose$android$adapters$CategoryChildrenAdapter$ItemType[CategoryChildrenAdapter.ItemType.FOOTER_LINK.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$adapters$CategoryChildrenAdapter$ItemType[CategoryChildrenAdapter.ItemType.FOOTER_TEXT.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$adapters$CategoryChildrenAdapter$ItemType[CategoryChildrenAdapter.ItemType.CATEGORY_CHILD.ordinal()] = 3;
    }
}
