/*
 * Two callbacks: one receives the applied Configuration, the other reports a dismissal with no
 * arguments.
 */
package com.talrerel.osmose.android.listeners;

import com.talrerel.osmose.core.model.objects.runtime.Configuration;

public interface ConfigurationActionListener {
  void onConfigurationApplied(final Configuration configuration);

  void onDismissed();
}
