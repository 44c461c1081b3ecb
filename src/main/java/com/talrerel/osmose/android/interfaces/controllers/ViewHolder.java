/*
 * Binds an Android View and returns a set of View objects.
 */
package com.talrerel.osmose.android.interfaces.controllers;

import android.view.View;

import java.util.Set;

public interface ViewHolder {
	void bindView(View view);
	Set<View> getViews();
}
