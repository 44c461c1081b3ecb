/*
 * Progress callbacks: onProgress receives an int count named seen, and onDone signals the end.
 */
package com.talrerel.osmose.android.presentation.loading;

public interface LoadingListener {
  void onProgress(int seen);

  void onDone();
}
