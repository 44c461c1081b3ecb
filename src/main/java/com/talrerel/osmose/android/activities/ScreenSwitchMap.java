/*
 * Builds a single int table that translates a BaseView.ControllerKey constant into a case number
 * from 1 to 16. The table is filled once in the static initializer the first time the class is
 * used.
 */
package com.talrerel.osmose.android.activities;

import com.talrerel.osmose.android.interfaces.controllers.BaseView;

/**
 * Maps each BaseView.ControllerKey constant to a small case number, indexed by ordinal(). A
 * switch over a screen type reads this array and branches on the number, so every number here must
 * match a case label in that switch.
 */
public final class ScreenSwitchMap {
	/**
	 * Sized from values().length, so the array length follows the enum even if constants are
	 * added; a constant given no number below reads 0.
	 */
	public static final int[] $SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType = new int[BaseView.ControllerKey.values().length];

	static {
		// Numbers follow the order of these statements, not the enum's declaration order: ALBUM is
		// 1 and CATALOG is 4 here, whatever their ordinals are.
		$SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType[BaseView.ControllerKey.ALBUM.ordinal()] = 1;
		$SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType[BaseView.ControllerKey.BOOKMARKS.ordinal()] = 2;
		$SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType[BaseView.ControllerKey.CART.ordinal()] = 3;
		$SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType[BaseView.ControllerKey.CATALOG.ordinal()] = 4;
		$SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType[BaseView.ControllerKey.CHOOSER_ACCESSORIES.ordinal()] = 5;
		$SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType[BaseView.ControllerKey.CHOOSER_SHADES.ordinal()] = 6;
		$SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType[BaseView.ControllerKey.CHOOSER_THEMES.ordinal()] = 7;
		$SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType[BaseView.ControllerKey.DATASHEET.ordinal()] = 8;
		$SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType[BaseView.ControllerKey.MULTI_CATALOG.ordinal()] = 9;
		$SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType[BaseView.ControllerKey.RECAP.ordinal()] = 10;
		// HOME is 11 because it is listed after RECAP. Reordering these lines changes the numbers
		// a switch sees, so the matching case labels must change with them.
		$SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType[BaseView.ControllerKey.HOME.ordinal()] = 11;
		$SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType[BaseView.ControllerKey.PROJECTS.ordinal()] = 12;
		$SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType[BaseView.ControllerKey.BARCODES.ordinal()] = 13;
		$SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType[BaseView.ControllerKey.SENDER.ordinal()] = 14;
		$SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType[BaseView.ControllerKey.SETTINGS.ordinal()] = 15;
		$SwitchMap$com$talrerel$osmose$android$fragments$base$ScreenFragment$ScreenType[BaseView.ControllerKey.VISUALIZATION.ordinal()] = 16;
	}
}
