package com.talrerel.osmose.android.adapters.chooser;

import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem;

/**
 * Maps chooser item types to case numbers: HEADER 1, PART_ITEM 2, THEME_ITEM 3 and EMPTY 4. In
 * ItemTypeAndLoadSwitchMap, by contrast, EMPTY is 1. The table is built once at class load, and
 * any type not listed reads 0.
 */
public final class ItemTypeOrderMap {
    public static final int[] ITEM_TYPE = new int[PartChooserItem.PartChooserItemType.values().length];

    static {
        ITEM_TYPE[PartChooserItem.PartChooserItemType.HEADER.ordinal()] = 1;
        ITEM_TYPE[PartChooserItem.PartChooserItemType.PART_ITEM.ordinal()] = 2;
        ITEM_TYPE[PartChooserItem.PartChooserItemType.THEME_ITEM.ordinal()] = 3;
        ITEM_TYPE[PartChooserItem.PartChooserItemType.EMPTY.ordinal()] = 4;
    }
}
