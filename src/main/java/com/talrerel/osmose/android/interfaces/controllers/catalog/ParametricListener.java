/*
 * A single callback, onChanged, that takes no arguments and reports a change.
 */
package com.talrerel.osmose.android.interfaces.controllers.catalog;

public interface ParametricListener {

  void onChanged();
}
