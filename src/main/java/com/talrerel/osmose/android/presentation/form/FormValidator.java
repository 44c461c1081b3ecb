/*
 * Checks a value with isValid, and is told through onValueChanged which view changed.
 */
package com.talrerel.osmose.android.presentation.form;

public interface FormValidator {
  boolean isValid(CharSequence value);

  void onValueChanged(Object viewId);
}
