/*
 * Command that removes either one named accessory from an anchor of a furniture, or the furniture
 * itself together with its accessory children, from the scene held by the object tree. A furniture
 * id that is not found, or an accessory name with nothing to detach, ends in a checked exception.
 * The constructor clears rollbackOnError and undo does nothing.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.UnreferencedObjectException;
import com.talrerel.osmose.visualization.gdxengine.layout.ItemAligner;
import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.overlay.exceptions.AccessoryException;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneManager;

public final class UnloadCommand extends Command {
  public long furnitureId;
  public long anchorId;
  public boolean centerOnFurniture;
  public String accessoryName;

  public UnloadCommand(final SceneController engine) {
    super(engine);
    this.label = "CmdUnload";
    this.rollbackOnError = false;
  }

  @Override
  public final void doUndo() {}

  @Override
  public final void doExecute() throws UnreferencedObjectException, AccessoryException {
    Furniture2 furniture = this.engine.objectTree.findObjectById(this.furnitureId);
    if (furniture == null)
      throw new UnreferencedObjectException("Furniture ID " + this.furnitureId + " does not exist");

    // A non-empty accessoryName selects the accessory path; a null or empty name removes the whole
    // furniture.
    if (this.accessoryName != null && !this.accessoryName.isEmpty()) {
      final BasicObj removedAccessory = furniture.detachChild(this.accessoryName, this.anchorId);

      // The error is logged first, then the exception carries the furniture with a null first
      // argument.
      if (removedAccessory == null) {
        Gdx.app.error("Accessory unload error", "No accessory available to be removed from this anchor");
        throw new AccessoryException(null, furniture, "No accessory to remove from this anchor");
      } else {
        this.engine.onObjectEvent(furniture, this.accessoryName, this.anchorId);
        removedAccessory.remove();
      }
    } else {
      // With centerOnFurniture, the aligner's constraints are reset onto this furniture and its
      // centre is cached from getCenteredPos. Neighbours in the furniture list are then aligned
      // around it before anything is removed.
      if (this.centerOnFurniture) {
        final SceneManager objectTree = this.engine.objectTree;
        final ItemAligner boundsCache = objectTree.boundsCache;
        final Array<Furniture2> furnitures = objectTree.furnitures;
        boundsCache.constraints.disconnect();
        boundsCache.constraints.setItem(furniture);
        boundsCache.centerPos.set(furniture.getCenteredPos());
        boundsCache.alignNeighbors(boundsCache.constraints, furniture, furnitures);
      }
      // Runs in both the centred and uncentred cases. The accessories on it, each an object of the scene, go with it,
      // after it: while on it, the selection takes an accessory removed for its furniture, and deselects it.
      final Array<BasicObj> children = new Array<>(furniture.getChildren());
      this.engine.onObjectRemoved(furniture);
      // Children that are not accessories are not passed to onObjectRemoved.
      for (final BasicObj child : children) if (child.isAccessory()) this.engine.onObjectRemoved(child);
    }
  }

}
