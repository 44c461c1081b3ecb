/*
 * Moves a dragged object to the interpolated point, then, when physics is on, pulls it toward
 * neighbouring furniture. Without physics the position is set directly and nothing else happens.
 * With physics the body is placed first. If hover is enabled, applyMagnetism may return a nearby
 * piece, which the object is then aligned behind when dragging is enabled. If hover is off and
 * dragging is enabled, alignBehind is called with no reference piece. In the physics path the
 * object is cast to Furniture2, so it must be one.
 */
package com.talrerel.osmose.visualization.gdxengine.manipulators;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneManager;
import com.talrerel.osmose.visualization.gdxengine.layout.BoundingBox2;
import com.talrerel.osmose.visualization.gdxengine.overlay.PhysicsType;

public final class MagnetMover extends DragTranslator {
  public MagnetMover(final SceneManager manager, final Camera camera) {
    super(manager, camera);
    hide();
  }

  @Override
  public void moveObject(final BasicObj o, final Vector3 interpolation, final PhysicsType currentPhysicsType) {
    if (o != null) {
      if (currentPhysicsType == PhysicsType.NO_PHYSIC) {
        o.setPosition(interpolation.x, interpolation.y, interpolation.z, true);
      } else {
        o.setBodyPosition(
            interpolation.cpy(), true, currentPhysicsType, context.registry.items);
        // The hover and drag flags are read from SceneController on every move, so switching them
        // takes effect on the next drag step.
        if (SceneController.isHoverEnabled()) {
          Furniture2 ff =
              o.applyMagnetism(
                  currentPhysicsType, ((Furniture2) o).orientation, context.registry.items);
          // alignBehind is skipped when magnetism found no piece, even with dragging enabled.
          if (ff != null && SceneController.isDragEnabled()) {
            o.alignBehind(
                ff, currentPhysicsType, ((Furniture2) o).orientation, context.registry.items);
          }
        } else if (SceneController.isDragEnabled()) {
          o.alignBehind(
              null, currentPhysicsType, ((Furniture2) o).orientation, context.registry.items);
        }
      }
    }
  }

  @Override
  public void onDeactivate() {
    // The cast gives the null argument the BoundingBox2 parameter type when the call is resolved.
    updateIndicator((BoundingBox2) null, false);
  }

  @Override
  public void onActivate() {
    updateIndicator(context.sceneBox, true);
  }
}
