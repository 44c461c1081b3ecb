package com.talrerel.osmose.android.interfaces.dialogs;

/**
 * Told that the password asked for by the dialog opened under the given key was right.
 */
public interface OnPasswordDialogEventListener {
  void onPasswordValidated(Object key);
}
