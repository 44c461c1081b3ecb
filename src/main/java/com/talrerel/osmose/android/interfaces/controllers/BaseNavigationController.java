package com.talrerel.osmose.android.interfaces.controllers;

import com.talrerel.osmose.android.runtimeObjects.navigation.NavigationStack;

/**
 * A controller navigating a stack of items, driven by the actions of type ACTION.
 */
public interface BaseNavigationController<ITEM extends NavigationStack.StackItem, ACTION> {
	/**
	 * Goes back up the stack until item is the one shown.
	 */
	void navigateBackTo(ITEM item);
}
