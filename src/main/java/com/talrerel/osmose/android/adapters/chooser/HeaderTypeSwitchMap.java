package com.talrerel.osmose.android.adapters.chooser;

import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem;

/**
 * Maps chooser item types to case numbers and gives only HEADER the number 1. ITEM_TYPE and
 * ITEM_TYPE_ALT hold the same values, and every other type keeps the default 0, so a lookup only
 * separates headers from everything else.
 */
public final class HeaderTypeSwitchMap {
    public static final int[] ITEM_TYPE = new int[PartChooserItem.PartChooserItemType.values().length];
    public static final int[] ITEM_TYPE_ALT;

    static {
        ITEM_TYPE[PartChooserItem.PartChooserItemType.HEADER.ordinal()] = 1;
        ITEM_TYPE_ALT = new int[PartChooserItem.PartChooserItemType.values().length];
        ITEM_TYPE_ALT[PartChooserItem.PartChooserItemType.HEADER.ordinal()] = 1;
    }
}
