/*
 * Two-call visibility contract: show and hide, with no arguments or results.
 */
package com.talrerel.osmose.android.interfaces.controllers;

public interface Lifecycle2 {
	void show();

	void hide();
}
