/*
 * Builds two int lookup tables that turn a BaseActivity.DrawerState or BaseActivity.HomeBehavior
 * constant, indexed by its ordinal(), into a case number starting at 1. Both tables are filled
 * once in the static initializer, which runs the first time the class is used.
 */
package com.talrerel.osmose.android.activities;

public final class PanelNavigationSwitchMaps {
	/**
	 * Sized from values().length, so every constant has a slot; a constant not assigned below
	 * reads 0, which matches no case number.
	 */
	public static final int[] $SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$DrawerState = new int[BaseActivity.DrawerState.values().length];
	public static final int[] $SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$HomeButtonMode;

	static {
		$SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$DrawerState[BaseActivity.DrawerState.OPENED_WITHCONTENT.ordinal()] = 1;
		$SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$DrawerState[BaseActivity.DrawerState.OPENED_NOCONTENT.ordinal()] = 2;
		$SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$DrawerState[BaseActivity.DrawerState.CLOSED_NOCONTENT.ordinal()] = 3;
		$SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$DrawerState[BaseActivity.DrawerState.CLOSED_WITHCONTENT.ordinal()] = 4;
		$SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$HomeButtonMode = new int[BaseActivity.HomeBehavior.values().length];
		$SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$HomeButtonMode[BaseActivity.HomeBehavior.BACK.ordinal()] = 1;
		$SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$HomeButtonMode[BaseActivity.HomeBehavior.DRAWER.ordinal()] = 2;
	}
}
