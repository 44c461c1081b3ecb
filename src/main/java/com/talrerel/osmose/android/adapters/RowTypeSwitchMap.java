/*
 * Holds one CategoryChildrenAdapter.ItemType table, indexed by ordinal: CATEGORY_CHILD 1,
 * FOOTER_LINK 2, FOOTER_TEXT 3, the same order as the third ItemType table in ChildTypeSwitchMap;
 * unlisted constants read 0.
 */
package com.talrerel.osmose.android.adapters;

public final /* synthetic */ class RowTypeSwitchMap {
    public static final /* synthetic */ int[] $SwitchMap$com$talrerel$osmose$android$adapters$CategoryChildrenAdapter$ItemType = new int[CategoryChildrenAdapter.ItemType.values().length];

    static {
        $SwitchMap$com$talrerel$osmose$android$adapters$CategoryChildrenAdapter$ItemType[CategoryChildrenAdapter.ItemType.CATEGORY_CHILD.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$adapters$CategoryChildrenAdapter$ItemType[CategoryChildrenAdapter.ItemType.FOOTER_LINK.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$adapters$CategoryChildrenAdapter$ItemType[CategoryChildrenAdapter.ItemType.FOOTER_TEXT.ordinal()] = 3;
    }
}
