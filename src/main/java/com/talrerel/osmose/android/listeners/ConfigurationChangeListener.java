/*
 * A callback that receives a changed Configuration along with an updateRecap flag chosen by the
 * caller.
 */
package com.talrerel.osmose.android.listeners;

import com.talrerel.osmose.core.model.objects.runtime.Configuration;

public interface ConfigurationChangeListener {
  void onConfigurationChanged(
    Configuration configuration,
    boolean updateRecap
  );
}
