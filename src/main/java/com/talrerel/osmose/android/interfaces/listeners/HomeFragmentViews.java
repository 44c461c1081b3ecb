package com.talrerel.osmose.android.interfaces.listeners;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.interfaces.controllers.catalog.NavigationView;
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem;
import com.talrerel.osmose.core.model.objects.server.Category;

/**
 * The views a catalog navigation shows its items in, home's among them: each item is displayed
 * (from a category, when one was chosen) or removed, in the navigation's mode.
 */
public interface HomeFragmentViews {
  void displayItem(NavigationItem item);

  void displayItem(NavigationItem item, Optional<Category> category);

  NavigationView.NavigationMode getNavigationMode();

  void removeItem(NavigationItem item);
}
