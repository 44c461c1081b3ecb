/*
 * A callback that receives the selected Furniture; NavigationView extends this interface.
 */
package com.talrerel.osmose.android.listeners;

import com.talrerel.osmose.core.model.objects.server.Furniture;

public interface FurnitureListener {
  void onFurnitureSelected(Furniture furniture);
}
