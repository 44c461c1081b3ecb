/*
 * A single callback, onClose, that takes no arguments and reports a close.
 */
package com.talrerel.osmose.android.interfaces.controllers.catalog;

public interface CloseListener {

  void onClose();
}
