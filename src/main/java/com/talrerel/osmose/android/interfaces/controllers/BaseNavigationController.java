package com.talrerel.osmose.android.interfaces.controllers;

import com.talrerel.osmose.android.runtimeObjects.navigation.NavigationStack;
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Search;

/**
 * A controller navigating a stack of items, driven by the actions of type ACTION.
 */
public interface BaseNavigationController<ITEM extends NavigationStack.StackItem, ACTION> {
	/**
	 * Goes back up the stack until item is the one shown.
	 */
	void navigateBackTo(ITEM item);

	/**
	 * What a navigation controller keeps of its screen: the stack of items it shows and the
	 * search its items run.
	 */
	abstract class BaseData<ITEM extends NavigationStack.StackItem, BUTTONS, SEARCH extends Search<?>> {
		public NavigationStack<ITEM> navigation;
		public final SEARCH search = createSearch();

		public abstract SEARCH createSearch();
	}
}
