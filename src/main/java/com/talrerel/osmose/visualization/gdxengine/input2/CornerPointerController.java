/*
 * Adds and removes a wall-drawing pointer object in a SceneController as the render mode enters or
 * leaves RENDER_MODE_CORNER_POINTER, and attaches it at construction when preLoad is true.
 * Attaching first removes every furniture object from the scene. It then builds the pointer on the
 * camera of the CameraController's perspective camera and registers the pointer's drawer as an
 * input processor. Leaving the mode undoes both steps and drops the reference.
 */
package com.talrerel.osmose.visualization.gdxengine.input2;

import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.callbacks.UpdateListener;
import com.talrerel.osmose.visualization.gdxengine.basics3d.WallDrawingObj;
import com.talrerel.osmose.visualization.gdxengine.graphics.PerspectiveCameraWrapper;

public final class CornerPointerController implements RenderModeListener {
  private CameraController source;
  private WallDrawingObj cornerPointer;
  private SceneController scene;

  public CornerPointerController(
      final SceneController scene, final CameraController sceneController, final boolean preLoad) {
    this.scene = scene;
    source = sceneController;

    if (preLoad) {
      attachPointer();
    }
  }

  @Override
  public final void onReset() {}

  private void attachPointer() {
    Vector3 newCameraTarget;
    if (scene.objectTree.furnitures.size > 0) {
      newCameraTarget = scene.objectTree.furnitures.get(0).getWorldPosition();
    } else {
      newCameraTarget = new Vector3(0, 0, 0);
    }
    // Loops until the list is empty, so this only ends if onObjectRemoved takes the object out of
    // furnitures.
    while (scene.objectTree.furnitures.size > 0) {
      scene.onObjectRemoved(scene.objectTree.furnitures.first());
    }
    // The cast requires source.perspectiveCamera to be a PerspectiveCameraWrapper.
    cornerPointer =
        new WallDrawingObj(((PerspectiveCameraWrapper) source.perspectiveCamera).getCamera());
    scene.onObjectAdded(cornerPointer);
    // The identity check keeps the same drawer from being added to the multiplexer twice.
    if (!scene.inputMultiplexer.getProcessors().contains(cornerPointer.drawer, true)) {
      scene.inputMultiplexer.addProcessor(cornerPointer.drawer);
    }
  }

  @Override
  public final void onModeChanged(
      RenderManager.RenderMode oldMode, RenderManager.RenderMode newMode) {}

  @Override
  public final void onModeChangedWithTransition(
      final RenderManager.RenderMode oldMode,
      final RenderManager.RenderMode newMode,
      final UpdateListener updateMenuListener) {
    if (newMode == RenderManager.RenderMode.RENDER_MODE_CORNER_POINTER) {
      attachPointer();
    }
    if (oldMode == RenderManager.RenderMode.RENDER_MODE_CORNER_POINTER) {
      // Expects a pointer attached earlier, either by entering the mode or by preLoad;
      // cornerPointer is null otherwise.
      scene.inputMultiplexer.removeProcessor(cornerPointer.drawer);
      scene.onObjectRemoved(cornerPointer);
      cornerPointer = null;
    }
  }
}
