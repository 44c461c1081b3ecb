package com.talrerel.osmose.android.interfaces.controllers;

import androidx.annotation.Nullable;

import com.talrerel.osmose.android.util.ViewUtils.Direction;

/**
 * Told of the item a navigation now shows, and of the way it moved there (null for the first
 * item).
 */
public interface NavigationListener<ITEM> {
    void onNavigationChanged(ITEM newItem, @Nullable Direction direction);
}
