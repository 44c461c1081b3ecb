/*
 * A callback that reports an error String for the field identified by viewId.
 */
package com.talrerel.osmose.android.presentation.form;

public interface FormFieldListener {
  void onFieldError(Object viewId, String error);
}
