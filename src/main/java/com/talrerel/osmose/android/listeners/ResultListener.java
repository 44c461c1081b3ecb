/*
 * A callback that receives a ChooserCategoryData result through its single method.
 */
package com.talrerel.osmose.android.listeners;

import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserCategoryData;

public interface ResultListener {
  void onResult(ChooserCategoryData result);
}
