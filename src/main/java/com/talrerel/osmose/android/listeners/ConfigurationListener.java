/*
 * A callback that receives the selected Configuration through its single method.
 */
package com.talrerel.osmose.android.listeners;

import com.talrerel.osmose.core.model.objects.runtime.Configuration;

public interface ConfigurationListener {
  void onConfigurationSelected(final Configuration configuration);
}
