/*
 * A callback that receives a single message String through onMessage.
 */
package com.talrerel.osmose.android.presentation.form;

public interface FormMessageListener {
  void onMessage(String message);
}
