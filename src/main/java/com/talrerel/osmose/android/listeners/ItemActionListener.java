/*
 * A callback that receives the SettingsItem on which an action ran.
 */
package com.talrerel.osmose.android.listeners;

import com.talrerel.osmose.android.runtimeObjects.settings.SettingsItem;

public interface ItemActionListener {
  void onAction(SettingsItem item);
}
