/*
 * A callback that receives the selected HomeSlide through its single method.
 */
package com.talrerel.osmose.android.listeners;

import com.talrerel.osmose.core.model.objects.server.HomeSlide;

public interface HomeSlideListener {
  void onHomeSlideSelected(HomeSlide homeSlide);
}
