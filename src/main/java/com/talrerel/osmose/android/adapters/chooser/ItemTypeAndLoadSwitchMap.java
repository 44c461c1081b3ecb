package com.talrerel.osmose.android.adapters.chooser;

import com.talrerel.osmose.core.controller.states.ConfiguratorState;
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem;

/**
 * Holds four lookup tables, filled once at class load, that turn an enum constant's ordinal into a
 * case number starting at 1. ITEM_TYPE and ITEM_TYPE_ALT give chooser item types EMPTY, HEADER,
 * PART_ITEM and THEME_ITEM the numbers 1 to 4, with identical values in both. LOADING_STATUS and
 * LOADING_STATUS_ALT give loading steps DONE, ERROR, DOWNLOADING and LOADING_IN_3D the numbers 1
 * to 4. The ALT and loading arrays are created inside the static block before any of their entries
 * are written. An enum constant that is not listed keeps 0, which differs from every assigned
 * number.
 */
public final class ItemTypeAndLoadSwitchMap {
    public static final int[] ITEM_TYPE = new int[PartChooserItem.PartChooserItemType.values().length];
    public static final int[] ITEM_TYPE_ALT;
    public static final int[] LOADING_STATUS;
    public static final int[] LOADING_STATUS_ALT;

    static {
        ITEM_TYPE[PartChooserItem.PartChooserItemType.EMPTY.ordinal()] = 1;
        ITEM_TYPE[PartChooserItem.PartChooserItemType.HEADER.ordinal()] = 2;
        ITEM_TYPE[PartChooserItem.PartChooserItemType.PART_ITEM.ordinal()] = 3;
        ITEM_TYPE[PartChooserItem.PartChooserItemType.THEME_ITEM.ordinal()] = 4;
        ITEM_TYPE_ALT = new int[PartChooserItem.PartChooserItemType.values().length];
        ITEM_TYPE_ALT[PartChooserItem.PartChooserItemType.EMPTY.ordinal()] = 1;
        ITEM_TYPE_ALT[PartChooserItem.PartChooserItemType.HEADER.ordinal()] = 2;
        ITEM_TYPE_ALT[PartChooserItem.PartChooserItemType.PART_ITEM.ordinal()] = 3;
        ITEM_TYPE_ALT[PartChooserItem.PartChooserItemType.THEME_ITEM.ordinal()] = 4;
        LOADING_STATUS = new int[ConfiguratorState.ItemLoadingStep.values().length];
        LOADING_STATUS[ConfiguratorState.ItemLoadingStep.DONE.ordinal()] = 1;
        LOADING_STATUS[ConfiguratorState.ItemLoadingStep.ERROR.ordinal()] = 2;
        LOADING_STATUS[ConfiguratorState.ItemLoadingStep.DOWNLOADING.ordinal()] = 3;
        LOADING_STATUS[ConfiguratorState.ItemLoadingStep.LOADING_IN_3D.ordinal()] = 4;
        LOADING_STATUS_ALT = new int[ConfiguratorState.ItemLoadingStep.values().length];
        LOADING_STATUS_ALT[ConfiguratorState.ItemLoadingStep.DONE.ordinal()] = 1;
        LOADING_STATUS_ALT[ConfiguratorState.ItemLoadingStep.ERROR.ordinal()] = 2;
        LOADING_STATUS_ALT[ConfiguratorState.ItemLoadingStep.DOWNLOADING.ordinal()] = 3;
        LOADING_STATUS_ALT[ConfiguratorState.ItemLoadingStep.LOADING_IN_3D.ordinal()] = 4;
    }
}
