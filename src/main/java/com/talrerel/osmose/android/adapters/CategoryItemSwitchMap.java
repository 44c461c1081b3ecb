/*
 * Holds one table indexed by the ordinal of an OptionsAdapter.OptionItem.Type constant, giving
 * HEADER 1, SHADE 2 and ACCESSORY 3; any other constant reads 0, the int array default.
 */
package com.talrerel.osmose.android.adapters;

public final /* synthetic */ class CategoryItemSwitchMap {
    public static final /* synthetic */ int[] $SwitchMap$com$talrerel$osmose$android$adapters$OptionsAdapter$OptionItem$Type = new int[OptionsAdapter.OptionItem.Type.values().length];

    static {
        $SwitchMap$com$talrerel$osmose$android$adapters$OptionsAdapter$OptionItem$Type[OptionsAdapter.OptionItem.Type.HEADER.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$adapters$OptionsAdapter$OptionItem$Type[OptionsAdapter.OptionItem.Type.SHADE.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$adapters$OptionsAdapter$OptionItem$Type[OptionsAdapter.OptionItem.Type.ACCESSORY.ordinal()] = 3;
    }
}
