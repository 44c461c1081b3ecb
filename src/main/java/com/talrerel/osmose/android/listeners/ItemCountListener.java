/*
 * Callbacks for recap rows, each passing the item and its int position. Increment and decrement
 * exist for both config and project items, while select and remove take only a ConfigRecapItem.
 */
package com.talrerel.osmose.android.listeners;

import com.talrerel.osmose.android.runtimeObjects.recap.ConfigRecapItem;
import com.talrerel.osmose.android.runtimeObjects.recap.ProjectRecapItem;

public interface ItemCountListener {
  void onIncrement(ConfigRecapItem item, int position);

  void onIncrement(ProjectRecapItem item, int position);

  void onDecrement(ConfigRecapItem item, int position);

  void onDecrement(ProjectRecapItem item, int position);

  void onSelect(ConfigRecapItem item, int position);

  void onRemove(ConfigRecapItem item, int position);
}
