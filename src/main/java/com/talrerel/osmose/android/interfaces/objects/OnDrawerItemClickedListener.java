package com.talrerel.osmose.android.interfaces.objects;

import com.talrerel.osmose.android.navigation.NavigationDrawerItem;

/**
 * Told of every click on a navigation drawer entry.
 */
public interface OnDrawerItemClickedListener {
  void onItemClicked(NavigationDrawerItem item);
}
