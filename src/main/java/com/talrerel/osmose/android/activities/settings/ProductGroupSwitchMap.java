/*
 * Fills eleven ordinal-indexed tables at class load: nine over ConfigurationType, one over ViewKey
 * and one over PartLoadingInfo.Target. All nine ConfigurationType tables hold the same numbering,
 * ACCESSORIES 1, SHADES 2 and THEMES 3. The ViewKey table gives the matching chooser keys the same
 * numbers, so a kind and its chooser view share a case number. Any constant not set stays 0, the
 * default of a new int array. The fields are final and are assigned only in this block, in
 * declaration order.
 */
package com.talrerel.osmose.android.activities.settings;

import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey;
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper;

/**
 * Ordinal lookup tables used by switches over chooser kinds, chooser placements and chooser item kinds.
 */
public final class ProductGroupSwitchMap {
    /**
     * Sized from values().length so every ConfigurationType ordinal falls inside the array. The
     * same sizing is repeated for each later table over this enum.
     */
    public static final int[] CHOOSER_KIND_SWITCH_1 = new int[ConfiguratorHelper.ConfigurationType.values().length];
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
        // For example, a lookup with SHADES returns 2 here whatever SHADES' ordinal is, while a
        // ConfigurationType that is not listed returns 0.
        CHOOSER_KIND_SWITCH_1[ConfiguratorHelper.ConfigurationType.ACCESSORIES.ordinal()] = 1;
        CHOOSER_KIND_SWITCH_1[ConfiguratorHelper.ConfigurationType.SHADES.ordinal()] = 2;
        CHOOSER_KIND_SWITCH_1[ConfiguratorHelper.ConfigurationType.THEMES.ordinal()] = 3;
        CHOOSER_KIND_SWITCH_2 = new int[ConfiguratorHelper.ConfigurationType.values().length];
        CHOOSER_KIND_SWITCH_2[ConfiguratorHelper.ConfigurationType.ACCESSORIES.ordinal()] = 1;
        CHOOSER_KIND_SWITCH_2[ConfiguratorHelper.ConfigurationType.SHADES.ordinal()] = 2;
        CHOOSER_KIND_SWITCH_2[ConfiguratorHelper.ConfigurationType.THEMES.ordinal()] = 3;
        // Indexed by ViewKey, not ConfigurationType, so its length follows ViewKey.values().
        // CHOOSER_ACCESSORIES, CHOOSER_SHADES and CHOOSER_THEMES take 1, 2 and 3, mirroring the
        // kind tables.
        PLACEMENT_SWITCH = new int[ViewKey.values().length];
        PLACEMENT_SWITCH[ViewKey.CHOOSER_ACCESSORIES.ordinal()] = 1;
        PLACEMENT_SWITCH[ViewKey.CHOOSER_SHADES.ordinal()] = 2;
        PLACEMENT_SWITCH[ViewKey.CHOOSER_THEMES.ordinal()] = 3;
        CHOOSER_KIND_SWITCH_3 = new int[ConfiguratorHelper.ConfigurationType.values().length];
        CHOOSER_KIND_SWITCH_3[ConfiguratorHelper.ConfigurationType.ACCESSORIES.ordinal()] = 1;
        CHOOSER_KIND_SWITCH_3[ConfiguratorHelper.ConfigurationType.SHADES.ordinal()] = 2;
        CHOOSER_KIND_SWITCH_3[ConfiguratorHelper.ConfigurationType.THEMES.ordinal()] = 3;
        // Numbers only ACCESSORY as 1 and STRUCTURE as 2 from Target. Any other target reads 0.
        CHOOSER_ITEM_KIND_SWITCH = new int[ConfiguratorHelper.PartLoadingInfo.Target.values().length];
        CHOOSER_ITEM_KIND_SWITCH[ConfiguratorHelper.PartLoadingInfo.Target.ACCESSORY.ordinal()] = 1;
        CHOOSER_ITEM_KIND_SWITCH[ConfiguratorHelper.PartLoadingInfo.Target.STRUCTURE.ordinal()] = 2;
        // Tables four to nine repeat the same three entries, and each is a distinct array, so
        // reading one never depends on another.
        CHOOSER_KIND_SWITCH_4 = new int[ConfiguratorHelper.ConfigurationType.values().length];
        CHOOSER_KIND_SWITCH_4[ConfiguratorHelper.ConfigurationType.ACCESSORIES.ordinal()] = 1;
        CHOOSER_KIND_SWITCH_4[ConfiguratorHelper.ConfigurationType.SHADES.ordinal()] = 2;
        CHOOSER_KIND_SWITCH_4[ConfiguratorHelper.ConfigurationType.THEMES.ordinal()] = 3;
        CHOOSER_KIND_SWITCH_5 = new int[ConfiguratorHelper.ConfigurationType.values().length];
        CHOOSER_KIND_SWITCH_5[ConfiguratorHelper.ConfigurationType.ACCESSORIES.ordinal()] = 1;
        CHOOSER_KIND_SWITCH_5[ConfiguratorHelper.ConfigurationType.SHADES.ordinal()] = 2;
        CHOOSER_KIND_SWITCH_5[ConfiguratorHelper.ConfigurationType.THEMES.ordinal()] = 3;
        CHOOSER_KIND_SWITCH_6 = new int[ConfiguratorHelper.ConfigurationType.values().length];
        CHOOSER_KIND_SWITCH_6[ConfiguratorHelper.ConfigurationType.ACCESSORIES.ordinal()] = 1;
        CHOOSER_KIND_SWITCH_6[ConfiguratorHelper.ConfigurationType.SHADES.ordinal()] = 2;
        CHOOSER_KIND_SWITCH_6[ConfiguratorHelper.ConfigurationType.THEMES.ordinal()] = 3;
        CHOOSER_KIND_SWITCH_7 = new int[ConfiguratorHelper.ConfigurationType.values().length];
        CHOOSER_KIND_SWITCH_7[ConfiguratorHelper.ConfigurationType.ACCESSORIES.ordinal()] = 1;
        CHOOSER_KIND_SWITCH_7[ConfiguratorHelper.ConfigurationType.SHADES.ordinal()] = 2;
        CHOOSER_KIND_SWITCH_7[ConfiguratorHelper.ConfigurationType.THEMES.ordinal()] = 3;
        CHOOSER_KIND_SWITCH_8 = new int[ConfiguratorHelper.ConfigurationType.values().length];
        CHOOSER_KIND_SWITCH_8[ConfiguratorHelper.ConfigurationType.ACCESSORIES.ordinal()] = 1;
        CHOOSER_KIND_SWITCH_8[ConfiguratorHelper.ConfigurationType.SHADES.ordinal()] = 2;
        CHOOSER_KIND_SWITCH_8[ConfiguratorHelper.ConfigurationType.THEMES.ordinal()] = 3;
        // This is the last table assigned. After this block finishes, every final field in the
        // class refers to a fully filled array.
        CHOOSER_KIND_SWITCH_9 = new int[ConfiguratorHelper.ConfigurationType.values().length];
        CHOOSER_KIND_SWITCH_9[ConfiguratorHelper.ConfigurationType.ACCESSORIES.ordinal()] = 1;
        CHOOSER_KIND_SWITCH_9[ConfiguratorHelper.ConfigurationType.SHADES.ordinal()] = 2;
        CHOOSER_KIND_SWITCH_9[ConfiguratorHelper.ConfigurationType.THEMES.ordinal()] = 3;
    }
}
