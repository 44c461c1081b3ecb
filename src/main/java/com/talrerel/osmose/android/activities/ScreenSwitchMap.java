package com.talrerel.osmose.android.activities;

import com.talrerel.osmose.android.fragments.base.ScreenFragment;

/**
 * Maps each ScreenFragment.ScreenType constant to a small case number, indexed by ordinal(). A
 * switch over a screen type reads this array and branches on the number, so every number here must
 * match a case label in that switch.
 */
public final class ScreenSwitchMap {
	/**
	 * Sized from values().length, so adding a screen type never overflows the table. A type with
	 * no entry stays 0, which matches no case and falls to the default branch.
	 */
	public static final int[] $SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType = new int[ScreenFragment.ScreenType.values().length];

	static {
		// The numbers 1 to 16 only need to be distinct and agree with the switch cases. Reordering
		// the enum changes ordinals, but the table is rebuilt from ordinal() when the class loads,
		// so the mapping still holds.
		$SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType[ScreenFragment.ScreenType.ALBUM.ordinal()] = 1;
		$SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType[ScreenFragment.ScreenType.BOOKMARKS.ordinal()] = 2;
		$SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType[ScreenFragment.ScreenType.CART.ordinal()] = 3;
		$SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType[ScreenFragment.ScreenType.CATALOG.ordinal()] = 4;
		$SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType[ScreenFragment.ScreenType.CHOOSER_ACCESSORIES.ordinal()] = 5;
		$SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType[ScreenFragment.ScreenType.CHOOSER_SHADES.ordinal()] = 6;
		$SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType[ScreenFragment.ScreenType.CHOOSER_THEMES.ordinal()] = 7;
		$SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType[ScreenFragment.ScreenType.DATASHEET.ordinal()] = 8;
		$SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType[ScreenFragment.ScreenType.MULTI_CATALOG.ordinal()] = 9;
		$SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType[ScreenFragment.ScreenType.RECAP.ordinal()] = 10;
		$SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType[ScreenFragment.ScreenType.HOME.ordinal()] = 11;
		$SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType[ScreenFragment.ScreenType.PROJECTS.ordinal()] = 12;
		$SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType[ScreenFragment.ScreenType.BARCODES.ordinal()] = 13;
		$SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType[ScreenFragment.ScreenType.SENDER.ordinal()] = 14;
		$SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType[ScreenFragment.ScreenType.SETTINGS.ordinal()] = 15;
		$SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType[ScreenFragment.ScreenType.VISUALIZATION.ordinal()] = 16;
	}
}
