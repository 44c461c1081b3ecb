package com.talrerel.osmose.visualization.gdxengine.scene;

import com.talrerel.catalog.model.CatalogElement;
import com.talrerel.catalog.model.CatalogItem;
import com.talrerel.osmose.visualization.gdxengine.input2.CameraController;
import com.talrerel.osmose.visualization.gdxengine.input2.PoiController;
import com.talrerel.osmose.visualization.gdxengine.ui.PoiMenuView;

/**
 * The add menu of a selected item: the anchor and the accessory it offers, and the view that
 * shows them.
 */
public final class PoiMenu {
  public final CatalogItem item;
  public final CameraController context;
  public final PoiController controller;
  public final PoiController.DisplayMode mode;
  public CatalogElement anchor;
  public CatalogElement accessory;
  public PoiMenuView view;

  public PoiMenu(final CatalogItem item, final CameraController context,
      final PoiController controller, final PoiController.DisplayMode mode) {
    this.item = item;
    this.context = context;
    this.controller = controller;
    this.mode = mode;
  }
}
