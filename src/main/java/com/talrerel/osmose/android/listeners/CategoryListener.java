/*
 * A callback that receives the selected Category through its single method.
 */
package com.talrerel.osmose.android.listeners;

import com.talrerel.osmose.core.model.objects.server.Category;

public interface CategoryListener {
  void onCategorySelected(Category category);
}
