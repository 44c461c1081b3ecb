package com.talrerel.osmose.android.adapters.chooser;

import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem;

/**
 * Holds the same numbers as ItemTypeOrderMap.ITEM_TYPE, from HEADER 1 through EMPTY 4, but in a
 * separate array. A write to one table therefore leaves the other unchanged, and any type not
 * listed reads 0.
 */
public final class ItemTypeOrderMapCopy {
    public static final int[] ITEM_TYPE = new int[PartChooserItem.PartChooserItemType.values().length];

    static {
        ITEM_TYPE[PartChooserItem.PartChooserItemType.HEADER.ordinal()] = 1;
        ITEM_TYPE[PartChooserItem.PartChooserItemType.PART_ITEM.ordinal()] = 2;
        ITEM_TYPE[PartChooserItem.PartChooserItemType.THEME_ITEM.ordinal()] = 3;
        ITEM_TYPE[PartChooserItem.PartChooserItemType.EMPTY.ordinal()] = 4;
    }
}
