/*
 * Single-method contract to select one ITEM of the implementer's type.
 */
package com.talrerel.osmose.android.interfaces.controllers;

public interface Selectable<ITEM> {
	 void select(ITEM item);
}
