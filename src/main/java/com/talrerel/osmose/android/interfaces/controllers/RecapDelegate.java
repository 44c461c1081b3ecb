package com.talrerel.osmose.android.interfaces.controllers;

/**
 * The tab view showing a configuration item in the recap.
 */
public interface RecapDelegate {
}
