/*
 * Selection controls for one configuration item, plus access to its RecapDelegate tab view.
 */
package com.talrerel.osmose.android.interfaces.controllers;

public interface ConfigurationItemView {
	void setSelected(boolean isSelected);
	void select();
	void unselect();
	RecapDelegate getTabView();
}
