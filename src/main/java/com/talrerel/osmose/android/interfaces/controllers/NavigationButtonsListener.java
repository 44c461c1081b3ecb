package com.talrerel.osmose.android.interfaces.controllers;

/**
 * A screen whose buttons follow the item its navigation shows.
 */
public interface NavigationButtonsListener<ITEM> {
    void updateButtons(ITEM currentItem);
}
