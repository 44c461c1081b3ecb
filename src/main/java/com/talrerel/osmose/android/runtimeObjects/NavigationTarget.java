/*
 * Holds the tab to navigate to. The secondary tab is nullable and this constructor leaves it null.
 * FragmentFactory is a serializable way to create a Fragment.
 */
package com.talrerel.osmose.android.runtimeObjects;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.Serializable;

public final class NavigationTarget implements Serializable {
  @Nullable private final Tab secondaryTab;
  private final Tab tab;

  public NavigationTarget(Tab tab) {
    this.tab = tab;
    secondaryTab = null;
  }

  public static interface FragmentFactory extends Serializable {
    Fragment createFragment();
  }

  public enum Tab {
    BOOKMARKS,
    CATALOG,
    PROJECTS,
    SEARCH
  }
}
