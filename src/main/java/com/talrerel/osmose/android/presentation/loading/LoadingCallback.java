/*
 * A single callback, onRetry, that takes no arguments and asks for a retry.
 */
package com.talrerel.osmose.android.presentation.loading;

public interface LoadingCallback {
  void onRetry();
}
