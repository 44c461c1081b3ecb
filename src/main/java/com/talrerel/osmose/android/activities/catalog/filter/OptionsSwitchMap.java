/*
 * Holds six fixed lookup tables that turn a constant of
 * ConfiguratorHelper.ChooserPreload.PartChooserMode or ConfiguratorHelper.ConfigurationType into a
 * small number, read as table[constant.ordinal()]. Three tables take a PartChooserMode and three
 * take a ConfigurationType. All six are filled once, in the static block, when the class is first
 * initialized, and that also initializes both enums it reads. A constant that a table does not
 * list reads the array default 0, and a lookup needs a non-null constant because ordinal() is
 * called on it.
 */
package com.talrerel.osmose.android.activities.catalog.filter;

import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper;

/**
 * Holds only static tables and the block that fills them, so they are read through the class name.
 */
public final class OptionsSwitchMap {
    /**
     * Sized from values().length, so adding a constant to ConfiguratorHelper.ChooserPreload.PartChooserMode never overflows
     * this table; the new constant just reads 0 until it is given a number below.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Filter$Option = new int[ConfiguratorHelper.ChooserPreload.PartChooserMode.values().length];
    /**
     * This and the four fields after it are blank finals: each gets its array inside the static
     * block, where Java requires it to be assigned exactly once before initialization ends.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Filter$Option$;
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Category;
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Filter$Option$$;
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Category$;
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Category$$;

    static {
        // Gives BOTH 1, ACCESSORIES 2, ACCESSORY_SHADES 3, STRUCTURE_SHADES 4 and THEMES 5, so
        // changing one of these numbers changes which branch a reader of this table takes.
        $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Filter$Option[ConfiguratorHelper.ChooserPreload.PartChooserMode.BOTH.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Filter$Option[ConfiguratorHelper.ChooserPreload.PartChooserMode.ACCESSORIES.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Filter$Option[ConfiguratorHelper.ChooserPreload.PartChooserMode.ACCESSORY_SHADES.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Filter$Option[ConfiguratorHelper.ChooserPreload.PartChooserMode.STRUCTURE_SHADES.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Filter$Option[ConfiguratorHelper.ChooserPreload.PartChooserMode.THEMES.ordinal()] = 5;
        // Numbers the same five PartChooserMode constants in another order, with ACCESSORIES 1
        // through BOTH 5. BOTH reads 1 in the first table but 5 in this one, so a number only has
        // meaning against the table it came from.
        $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Filter$Option$ = new int[ConfiguratorHelper.ChooserPreload.PartChooserMode.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Filter$Option$[ConfiguratorHelper.ChooserPreload.PartChooserMode.ACCESSORIES.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Filter$Option$[ConfiguratorHelper.ChooserPreload.PartChooserMode.ACCESSORY_SHADES.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Filter$Option$[ConfiguratorHelper.ChooserPreload.PartChooserMode.STRUCTURE_SHADES.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Filter$Option$[ConfiguratorHelper.ChooserPreload.PartChooserMode.THEMES.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Filter$Option$[ConfiguratorHelper.ChooserPreload.PartChooserMode.BOTH.ordinal()] = 5;
        // Only ACCESSORIES, THEMES and SHADES get numbers; any other ConfiguratorHelper.ConfigurationType constant
        // reads 0. Here THEMES is 2 and SHADES is 3, which is the reverse of the two Category
        // tables further down.
        $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Category = new int[ConfiguratorHelper.ConfigurationType.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Category[ConfiguratorHelper.ConfigurationType.ACCESSORIES.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Category[ConfiguratorHelper.ConfigurationType.THEMES.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Category[ConfiguratorHelper.ConfigurationType.SHADES.ordinal()] = 3;
        // Holds exactly the first table's numbering (BOTH 1 through THEMES 5), but in a separate
        // array, so editing one table leaves the other unchanged.
        $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Filter$Option$$ = new int[ConfiguratorHelper.ChooserPreload.PartChooserMode.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Filter$Option$$[ConfiguratorHelper.ChooserPreload.PartChooserMode.BOTH.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Filter$Option$$[ConfiguratorHelper.ChooserPreload.PartChooserMode.ACCESSORIES.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Filter$Option$$[ConfiguratorHelper.ChooserPreload.PartChooserMode.ACCESSORY_SHADES.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Filter$Option$$[ConfiguratorHelper.ChooserPreload.PartChooserMode.STRUCTURE_SHADES.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Filter$Option$$[ConfiguratorHelper.ChooserPreload.PartChooserMode.THEMES.ordinal()] = 5;
        // This table and the next hold the same numbers (ACCESSORIES 1, SHADES 2, THEMES 3) in
        // separate arrays, so a change to one is not seen through the other.
        $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Category$ = new int[ConfiguratorHelper.ConfigurationType.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Category$[ConfiguratorHelper.ConfigurationType.ACCESSORIES.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Category$[ConfiguratorHelper.ConfigurationType.SHADES.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Category$[ConfiguratorHelper.ConfigurationType.THEMES.ordinal()] = 3;
        // Any ConfigurationType constant besides these three reads 0 here too, as in both tables
        // above.
        $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Category$$ = new int[ConfiguratorHelper.ConfigurationType.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Category$$[ConfiguratorHelper.ConfigurationType.ACCESSORIES.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Category$$[ConfiguratorHelper.ConfigurationType.SHADES.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$furniture$configuration$Options$Category$$[ConfiguratorHelper.ConfigurationType.THEMES.ordinal()] = 3;
    }
}
