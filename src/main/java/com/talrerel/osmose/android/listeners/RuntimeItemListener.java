/*
 * A callback that receives the selected NavigationDrawerItem through its single method.
 */
package com.talrerel.osmose.android.listeners;

import com.talrerel.osmose.android.navigation.NavigationDrawerItem;

public interface RuntimeItemListener {
  void onItemSelected(NavigationDrawerItem item);
}
