package com.talrerel.osmose.android.interfaces.dialogs;

/**
 * Told of the address a person validated in the e-mail dialog opened under the given key.
 */
public interface OnEmailValidatedListener {
  void onEmailValidated(Object key, String email);
}
