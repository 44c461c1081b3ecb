/*
 * Paired show/hide calls toggle loading and empty states; setParts accepts lists of any
 * PartChooserItem subtype.
 */
package com.talrerel.osmose.android.interfaces.controllers;

import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem;

import java.util.List;

public interface ChooserView {
	/** Views **/
	 void showLoading();
	 void hideLoading();
	 void setParts(List<? extends PartChooserItem> items);
	 void showEmptyState();
	 void hideEmptyState();
}
