package com.talrerel.osmose.android.adapters.chooser;

import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem;

/**
 * Switch mappings for the part and theme chooser item types.
 */
public final class PartAndThemeTypeSwitchMap {
    /**
     * Only PART_ITEM, 1, and THEME_ITEM, 2, are set; HEADER and EMPTY read 0 and take the default
     * branch.
     */
    public static final int[] ITEM_TYPE = new int[PartChooserItem.PartChooserItemType.values().length];

    static {
        ITEM_TYPE[PartChooserItem.PartChooserItemType.PART_ITEM.ordinal()] = 1;
        ITEM_TYPE[PartChooserItem.PartChooserItemType.THEME_ITEM.ordinal()] = 2;
    }
}
