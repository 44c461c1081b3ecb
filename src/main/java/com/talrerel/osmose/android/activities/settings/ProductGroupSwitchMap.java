package com.talrerel.osmose.android.activities.settings;

import com.talrerel.osmose.android.fragments.common.ContentFragment;
import com.talrerel.osmose.core.managers.configuration.choosers.options.ChooserItem;
import com.talrerel.osmose.core.managers.configuration.choosers.options.ChooserKind;

/**
 * Ordinal lookup tables used by switches over chooser kinds, chooser placements and chooser item kinds.
 */
public final class ProductGroupSwitchMap {
    /**
     * Nine chooser-kind tables hold identical contents, one per switch site; each must stay paired
     * with its own switch, so editing one does not change the others.
     */
    public static final int[] CHOOSER_KIND_SWITCH_1 = new int[ChooserKind.values().length];
    public static final int[] CHOOSER_KIND_SWITCH_2;
    public static final int[] PLACEMENT_SWITCH;
    public static final int[] CHOOSER_KIND_SWITCH_3;
    public static final int[] CHOOSER_ITEM_KIND_SWITCH;
    public static final int[] CHOOSER_KIND_SWITCH_4;
    public static final int[] CHOOSER_KIND_SWITCH_5;
    public static final int[] CHOOSER_KIND_SWITCH_6;
    public static final int[] CHOOSER_KIND_SWITCH_7;
    public static final int[] CHOOSER_KIND_SWITCH_8;
    public static final int[] CHOOSER_KIND_SWITCH_9;

    static {
        // ACCESSORIES, SHADES and THEMES map to 1, 2 and 3 here and in every other CHOOSER_KIND
        // table; any other kind reads 0.
        CHOOSER_KIND_SWITCH_1[ChooserKind.ACCESSORIES.ordinal()] = 1;
        CHOOSER_KIND_SWITCH_1[ChooserKind.SHADES.ordinal()] = 2;
        CHOOSER_KIND_SWITCH_1[ChooserKind.THEMES.ordinal()] = 3;
        CHOOSER_KIND_SWITCH_2 = new int[ChooserKind.values().length];
        CHOOSER_KIND_SWITCH_2[ChooserKind.ACCESSORIES.ordinal()] = 1;
        CHOOSER_KIND_SWITCH_2[ChooserKind.SHADES.ordinal()] = 2;
        CHOOSER_KIND_SWITCH_2[ChooserKind.THEMES.ordinal()] = 3;
        // Indexes placements, not chooser kinds, so it is sized from Placement.values() even
        // though its labels mirror the chooser kinds.
        PLACEMENT_SWITCH = new int[ContentFragment.Placement.values().length];
        PLACEMENT_SWITCH[ContentFragment.Placement.CHOOSER_ACCESSORIES.ordinal()] = 1;
        PLACEMENT_SWITCH[ContentFragment.Placement.CHOOSER_SHADES.ordinal()] = 2;
        PLACEMENT_SWITCH[ContentFragment.Placement.CHOOSER_THEMES.ordinal()] = 3;
        CHOOSER_KIND_SWITCH_3 = new int[ChooserKind.values().length];
        CHOOSER_KIND_SWITCH_3[ChooserKind.ACCESSORIES.ordinal()] = 1;
        CHOOSER_KIND_SWITCH_3[ChooserKind.SHADES.ordinal()] = 2;
        CHOOSER_KIND_SWITCH_3[ChooserKind.THEMES.ordinal()] = 3;
        // Only ACCESSORY and STRUCTURE are mapped; any other item kind reads 0 and takes the
        // default branch.
        CHOOSER_ITEM_KIND_SWITCH = new int[ChooserItem.Kind.values().length];
        CHOOSER_ITEM_KIND_SWITCH[ChooserItem.Kind.ACCESSORY.ordinal()] = 1;
        CHOOSER_ITEM_KIND_SWITCH[ChooserItem.Kind.STRUCTURE.ordinal()] = 2;
        CHOOSER_KIND_SWITCH_4 = new int[ChooserKind.values().length];
        CHOOSER_KIND_SWITCH_4[ChooserKind.ACCESSORIES.ordinal()] = 1;
        CHOOSER_KIND_SWITCH_4[ChooserKind.SHADES.ordinal()] = 2;
        CHOOSER_KIND_SWITCH_4[ChooserKind.THEMES.ordinal()] = 3;
        CHOOSER_KIND_SWITCH_5 = new int[ChooserKind.values().length];
        CHOOSER_KIND_SWITCH_5[ChooserKind.ACCESSORIES.ordinal()] = 1;
        CHOOSER_KIND_SWITCH_5[ChooserKind.SHADES.ordinal()] = 2;
        CHOOSER_KIND_SWITCH_5[ChooserKind.THEMES.ordinal()] = 3;
        CHOOSER_KIND_SWITCH_6 = new int[ChooserKind.values().length];
        CHOOSER_KIND_SWITCH_6[ChooserKind.ACCESSORIES.ordinal()] = 1;
        CHOOSER_KIND_SWITCH_6[ChooserKind.SHADES.ordinal()] = 2;
        CHOOSER_KIND_SWITCH_6[ChooserKind.THEMES.ordinal()] = 3;
        CHOOSER_KIND_SWITCH_7 = new int[ChooserKind.values().length];
        CHOOSER_KIND_SWITCH_7[ChooserKind.ACCESSORIES.ordinal()] = 1;
        CHOOSER_KIND_SWITCH_7[ChooserKind.SHADES.ordinal()] = 2;
        CHOOSER_KIND_SWITCH_7[ChooserKind.THEMES.ordinal()] = 3;
        CHOOSER_KIND_SWITCH_8 = new int[ChooserKind.values().length];
        CHOOSER_KIND_SWITCH_8[ChooserKind.ACCESSORIES.ordinal()] = 1;
        CHOOSER_KIND_SWITCH_8[ChooserKind.SHADES.ordinal()] = 2;
        CHOOSER_KIND_SWITCH_8[ChooserKind.THEMES.ordinal()] = 3;
        CHOOSER_KIND_SWITCH_9 = new int[ChooserKind.values().length];
        CHOOSER_KIND_SWITCH_9[ChooserKind.ACCESSORIES.ordinal()] = 1;
        CHOOSER_KIND_SWITCH_9[ChooserKind.SHADES.ordinal()] = 2;
        CHOOSER_KIND_SWITCH_9[ChooserKind.THEMES.ordinal()] = 3;
    }
}
