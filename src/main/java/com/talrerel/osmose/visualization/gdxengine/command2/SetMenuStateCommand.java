/*
 * Command that stores a display mode in the POI controller. Only for the add-POI-and-accessory
 * mode, it also builds a PoiMenu for the current selection, wires a new PoiMenuView to it and adds
 * that view to the UI layer. Other modes only change displayMode and leave any existing menu in
 * place; undo does nothing.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.catalog.model.CatalogElement;
import com.talrerel.catalog.model.CatalogItem;
import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.PoiController;
import com.talrerel.osmose.visualization.gdxengine.scene.PoiMenu;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;
import com.talrerel.osmose.visualization.gdxengine.ui.PoiMenuView;
import com.talrerel.osmose.visualization.gdxengine.ui.UiManager;

public final class SetMenuStateCommand extends Command {
  public PoiController.DisplayMode menuState;

  public SetMenuStateCommand(final SceneController engine) {
    super(engine);
  }

  @Override
  public final void doUndo() {}

  @Override
  public final void doExecute() {
    final PoiController interactionState = this.engine.interactionState;
    final PoiController.DisplayMode menuState = this.menuState;
    interactionState.displayMode = menuState;
    if (menuState == PoiController.DisplayMode.ADD_POI_AND_ACCESSORY_MENU) {
      // The selection's item must be a CatalogItem, and its anchor and accessory pairs must be
      // non-null; otherwise the casts or field reads throw.
      interactionState.menu = new PoiMenu((CatalogItem) interactionState.selection.item,
          interactionState.host.context, interactionState, menuState);
      interactionState.menu.anchor = (CatalogElement) interactionState.selection.anchorPair.second;
      // The anchor comes from the second element of its pair, while the accessory comes from the
      // first element of its pair.
      interactionState.menu.accessory = (CatalogElement) interactionState.selection.accessoryPair.first;
      final UiManager ui = interactionState.ui;
      final PoiMenu menu = interactionState.menu;
      // Build the menu view and attach it to the UI layer
      ui.poiMenuView = new PoiMenuView(ui.skin, menu, ui.font, ui.assets.atlas, ui.style);
      menu.view = ui.poiMenuView;
      ui.poiMenuView.setTransform(true);
      ui.layer.addActor(ui.poiMenuView);
    }
  }

}
