/*
 * A callback that receives a submitted form object with its SenderFormResult.
 */
package com.talrerel.osmose.android.presentation.form;

import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult;

public interface FormResultListener {
  void onSubmitted(Object form, SenderFormResult result);
}
