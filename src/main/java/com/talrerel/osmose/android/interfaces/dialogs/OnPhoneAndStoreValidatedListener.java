package com.talrerel.osmose.android.interfaces.dialogs;

import com.talrerel.osmose.android.presentation.form.FormResultListener;
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult;

/**
 * Told of the store form a person submitted; the form dialog reports it as a submitted form
 * result.
 */
public interface OnPhoneAndStoreValidatedListener extends FormResultListener {
  void onStoreFormValidated(Object key, SenderFormResult results);

  @Override
  default void onSubmitted(final Object form, final SenderFormResult result) {
    onStoreFormValidated(form, result);
  }
}
