/*
 * Sets, clears and queries a single chosen ITEM; choose accepts a null direction.
 */
package com.talrerel.osmose.android.interfaces.controllers;

import androidx.annotation.Nullable;

import com.talrerel.osmose.android.util.ViewUtils;

public interface Chooser<ITEM> {
	 void choose(ITEM item, @Nullable ViewUtils.Direction direction);
	 void clearChoice();
	 boolean hasChoice();
}
