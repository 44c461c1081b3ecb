/*
 * Contract for a list of RecapItem entries that reports counts through ItemCountListener, toggles
 * an empty state, selects or unselects items, and reloads.
 */
package com.talrerel.osmose.android.interfaces.controllers;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment;
import com.talrerel.osmose.android.listeners.ItemCountListener;
import com.talrerel.osmose.android.runtimeObjects.recap.RecapItem;
import com.talrerel.osmose.core.util.Pair2;

import java.util.List;

/**
 * A {@link BaseView} which supports view {@link RecapItem}.
 */
public interface ItemsView extends BaseView, ItemCountListener {
	/** Queries **/
	List<RecapItem> getItems();
	/**
	 * Sort state is a pair of optional strings, and either side may be absent on its own.
	 */
	Pair2<Optional<String>, Optional<String>> getSortState();

	/** Views **/
	void showEmpty();
	void hideEmpty();

	/** Events **/
	void setListener(BaseFragment.FragmentOpeningMode fragmentOpeningMode);
	void selectItem(Object item);
	void unselectItem(Object item);

	/** Actions **/
	void reload();
}
