/*
 * Navigation entry that is Comparable with other entries, carries a settable position, reports
 * selected, expanded, editable and visible flags, and matches arbitrary items.
 */
package com.talrerel.osmose.android.presenter;

import com.talrerel.osmose.core.app.modules.ControllerApp;

public interface NavigationItemPresenter extends Comparable<NavigationItemPresenter> {
	/** Queries **/
	 boolean matches(Object item);
	 void setPosition(int position);
	 int getPosition();

	/** States **/
	 boolean isSelected();
	 boolean isExpanded();
	 boolean isEditable();
	 boolean isVisible();

	/** Actions **/
	 void applyFilters(ControllerApp.Refreshable... filters);
}
