/*
 * Holds eight int lookup tables that turn a constant of BaseActivity.DrawerState,
 * NavigationDrawerItem or ViewUtils.Direction into a case number by indexing with its ordinal().
 * All eight are filled once in the static initializer. Each table numbers its constants in its own
 * order, so one constant can carry different numbers in different tables, and code reading a table
 * must branch on that table's numbers. Slots left unassigned stay 0 and match no case.
 */
package com.talrerel.osmose.android.activities;

import com.talrerel.osmose.android.navigation.NavigationDrawerItem;
import com.talrerel.osmose.android.util.ViewUtils;

public final class PanelStateSwitchMaps {
	/**
	 * Only the two OPENED states are numbered here: OPENED_NOCONTENT reads 1 and
	 * OPENED_WITHCONTENT reads 2. Both CLOSED states read 0 and so match neither number.
	 */
	public static final int[] $SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$DrawerState = new int[BaseActivity.DrawerState.values().length];
	public static final int[] $SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$DrawerState$;
	public static final int[] $SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$DrawerState$$;
	public static final int[] $SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$DrawerState$$$;
	public static final int[] $SwitchMap$com$talrerel$osmose$android$navigation$menu$NavigationMenu$MenuEntry;
	public static final int[] $SwitchMap$com$talrerel$osmose$android$navigation$menu$NavigationMenu$MenuEntry$;
	public static final int[] $SwitchMap$com$talrerel$osmose$android$util$AnimationHelper$Direction;
	/**
	 * Like the other blank finals, this field gets its array inside the static block, which must
	 * assign it exactly once before the class finishes initializing.
	 */
	public static final int[] $SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$DrawerState$$$$;

	static {
		$SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$DrawerState[BaseActivity.DrawerState.OPENED_NOCONTENT.ordinal()] = 1;
		$SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$DrawerState[BaseActivity.DrawerState.OPENED_WITHCONTENT.ordinal()] = 2;
		// Numbers the four named drawer states in a different order from the table above:
		// OPENED_NOCONTENT is 2 here and 1 there, so the two tables cannot stand in for each
		// other.
		$SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$DrawerState$ = new int[BaseActivity.DrawerState.values().length];
		$SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$DrawerState$[BaseActivity.DrawerState.CLOSED_NOCONTENT.ordinal()] = 1;
		$SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$DrawerState$[BaseActivity.DrawerState.OPENED_NOCONTENT.ordinal()] = 2;
		$SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$DrawerState$[BaseActivity.DrawerState.CLOSED_WITHCONTENT.ordinal()] = 3;
		$SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$DrawerState$[BaseActivity.DrawerState.OPENED_WITHCONTENT.ordinal()] = 4;
		// Lists the closed states first, so CLOSED_NOCONTENT reads 1 and OPENED_WITHCONTENT reads
		// 4.
		$SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$DrawerState$$ = new int[BaseActivity.DrawerState.values().length];
		$SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$DrawerState$$[BaseActivity.DrawerState.CLOSED_NOCONTENT.ordinal()] = 1;
		$SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$DrawerState$$[BaseActivity.DrawerState.CLOSED_WITHCONTENT.ordinal()] = 2;
		$SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$DrawerState$$[BaseActivity.DrawerState.OPENED_NOCONTENT.ordinal()] = 3;
		$SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$DrawerState$$[BaseActivity.DrawerState.OPENED_WITHCONTENT.ordinal()] = 4;
		// Gives every named state the same number as the table just above, but each array is
		// filled separately, so editing one leaves the other unchanged.
		$SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$DrawerState$$$ = new int[BaseActivity.DrawerState.values().length];
		$SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$DrawerState$$$[BaseActivity.DrawerState.CLOSED_NOCONTENT.ordinal()] = 1;
		$SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$DrawerState$$$[BaseActivity.DrawerState.CLOSED_WITHCONTENT.ordinal()] = 2;
		$SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$DrawerState$$$[BaseActivity.DrawerState.OPENED_NOCONTENT.ordinal()] = 3;
		$SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$DrawerState$$$[BaseActivity.DrawerState.OPENED_WITHCONTENT.ordinal()] = 4;
		// Numbers five drawer items, from BOOKMARKS as 1 to SEARCH as 5; CART, HOME, SETTINGS and
		// any other item read 0 in this table.
		$SwitchMap$com$talrerel$osmose$android$navigation$menu$NavigationMenu$MenuEntry = new int[NavigationDrawerItem.values().length];
		$SwitchMap$com$talrerel$osmose$android$navigation$menu$NavigationMenu$MenuEntry[NavigationDrawerItem.BOOKMARKS.ordinal()] = 1;
		$SwitchMap$com$talrerel$osmose$android$navigation$menu$NavigationMenu$MenuEntry[NavigationDrawerItem.CATALOG.ordinal()] = 2;
		$SwitchMap$com$talrerel$osmose$android$navigation$menu$NavigationMenu$MenuEntry[NavigationDrawerItem.PROJECTS.ordinal()] = 3;
		$SwitchMap$com$talrerel$osmose$android$navigation$menu$NavigationMenu$MenuEntry[NavigationDrawerItem.PROJECT_IMPORT.ordinal()] = 4;
		$SwitchMap$com$talrerel$osmose$android$navigation$menu$NavigationMenu$MenuEntry[NavigationDrawerItem.SEARCH.ordinal()] = 5;
		// Numbers ten drawer items from 1 to 10: CART is 3 here while it reads 0 in the five-item
		// table above, and PROJECTS is 5 here against 3 there.
		$SwitchMap$com$talrerel$osmose$android$navigation$menu$NavigationMenu$MenuEntry$ = new int[NavigationDrawerItem.values().length];
		$SwitchMap$com$talrerel$osmose$android$navigation$menu$NavigationMenu$MenuEntry$[NavigationDrawerItem.BOOKMARKS.ordinal()] = 1;
		$SwitchMap$com$talrerel$osmose$android$navigation$menu$NavigationMenu$MenuEntry$[NavigationDrawerItem.CATALOG.ordinal()] = 2;
		$SwitchMap$com$talrerel$osmose$android$navigation$menu$NavigationMenu$MenuEntry$[NavigationDrawerItem.CART.ordinal()] = 3;
		$SwitchMap$com$talrerel$osmose$android$navigation$menu$NavigationMenu$MenuEntry$[NavigationDrawerItem.HOME.ordinal()] = 4;
		$SwitchMap$com$talrerel$osmose$android$navigation$menu$NavigationMenu$MenuEntry$[NavigationDrawerItem.PROJECTS.ordinal()] = 5;
		$SwitchMap$com$talrerel$osmose$android$navigation$menu$NavigationMenu$MenuEntry$[NavigationDrawerItem.PROJECT_IMPORT.ordinal()] = 6;
		$SwitchMap$com$talrerel$osmose$android$navigation$menu$NavigationMenu$MenuEntry$[NavigationDrawerItem.SEARCH.ordinal()] = 7;
		$SwitchMap$com$talrerel$osmose$android$navigation$menu$NavigationMenu$MenuEntry$[NavigationDrawerItem.SETTINGS.ordinal()] = 8;
		$SwitchMap$com$talrerel$osmose$android$navigation$menu$NavigationMenu$MenuEntry$[NavigationDrawerItem.STORE_SHARE.ordinal()] = 9;
		$SwitchMap$com$talrerel$osmose$android$navigation$menu$NavigationMenu$MenuEntry$[NavigationDrawerItem.WEB_LINK.ordinal()] = 10;
		// REVERSE reads 1 and NORMAL reads 2, so a lookup with NORMAL.ordinal() returns 2.
		$SwitchMap$com$talrerel$osmose$android$util$AnimationHelper$Direction = new int[ViewUtils.Direction.values().length];
		$SwitchMap$com$talrerel$osmose$android$util$AnimationHelper$Direction[ViewUtils.Direction.REVERSE.ordinal()] = 1;
		$SwitchMap$com$talrerel$osmose$android$util$AnimationHelper$Direction[ViewUtils.Direction.NORMAL.ordinal()] = 2;
		// Alternates closed and opened states in the same order as the second drawer-state table:
		// CLOSED_NOCONTENT 1, OPENED_NOCONTENT 2, CLOSED_WITHCONTENT 3, OPENED_WITHCONTENT 4.
		$SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$DrawerState$$$$ = new int[BaseActivity.DrawerState.values().length];
		$SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$DrawerState$$$$[BaseActivity.DrawerState.CLOSED_NOCONTENT.ordinal()] = 1;
		$SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$DrawerState$$$$[BaseActivity.DrawerState.OPENED_NOCONTENT.ordinal()] = 2;
		$SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$DrawerState$$$$[BaseActivity.DrawerState.CLOSED_WITHCONTENT.ordinal()] = 3;
		$SwitchMap$com$talrerel$osmose$android$activities$DrawerActivity$DrawerState$$$$[BaseActivity.DrawerState.OPENED_WITHCONTENT.ordinal()] = 4;
	}
}
