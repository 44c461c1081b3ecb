package com.talrerel.osmose.android.interfaces.controllers;

import com.talrerel.osmose.android.activities.screenshotator.BaseFragment;
import com.talrerel.osmose.android.listeners.FurnitureListener;

/**
 * A {@link BaseView} that supports detailed information about furniture.
 */
public interface DetailsView extends BaseView, FurnitureListener {
	/**
	 * The opening mode decides how this view reacts to furniture events.
	 */
	void setListener(BaseFragment.FragmentOpeningMode fragmentOpeningMode);
}
