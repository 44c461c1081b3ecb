package com.talrerel.osmose.visualization.gdxengine.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.camera.CameraController;
import com.talrerel.osmose.visualization.gdxengine.camera.TrackballController;
import com.talrerel.osmose.visualization.gdxengine.command.EngineCommands;
import com.talrerel.osmose.visualization.gdxengine.command.HeadlessScene;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager.RenderMode;
import org.junit.Test;

/** Camera: trackball drags, zoom, reset and the reset's animation, as the viewer drives them. */
public class CameraTest {
  /**
   * Renders frames of 1/30 s each, 16 ms of the clock apart: the trackball moves by the clock's
   * time between frames, the animations by the frame time.
   */
  private static void frames(final VisualizationListener listener, final int count)
      throws InterruptedException {
    for (int frame = 0; frame < count; frame++) {
      listener.render();
      Thread.sleep(16);
    }
  }

  private static void drag(final InputProcessor touch, final int x0, final int y0, final int x1, final int y1) {
    touch.touchDown(x0, y0, 0, Buttons.LEFT);
    touch.touchDragged(x1, y1, 0);
    touch.touchUp(x1, y1, 0, Buttons.LEFT);
  }

  @Test
  public void trackballTurnsZoomsAndAnimatesBackHome() throws Exception {
    final VisualizationListener listener = HeadlessScene.start(1080, 1920, false, 1);
    final Camera camera = listener.sceneRenderer.camera;
    final TrackballController trackball = listener.sceneRenderer.fpsController;
    final CameraController home = listener.scene.sceneRenderer;
    final InputProcessor touch = Gdx.input.getInputProcessor();
    final float homeDistance = home.position.dst(home.target);

    // The reset animates the camera to the home view over two seconds, input off meanwhile.
    EngineCommands.clear();
    frames(listener, 90);
    assertTrue(camera.position + " vs " + home.position, camera.position.epsilonEquals(home.position, 1f));
    assertTrue(trackball.inputEnabled);

    // A one-finger sideways drag turns the camera around the target, at the same height and distance.
    drag(touch, 300, 960, 500, 960);
    frames(listener, 60);
    assertFalse(camera.position.epsilonEquals(home.position, 100f));
    assertEquals(home.position.y, camera.position.y, 1f);
    assertEquals(homeDistance, camera.position.dst(home.target), homeDistance * 0.01f);
    assertEquals(1f, camera.direction.dot(home.target.cpy().sub(camera.position).nor()), 1e-3f);

    // In zoom mode the same finger dragged up brings the camera closer along its view.
    EngineCommands.setTrackballMode(TrackballController.MotionMode.ZOOM);
    frames(listener, 6);
    final Vector3 before = camera.position.cpy();
    drag(touch, 540, 1000, 540, 900);
    frames(listener, 6);
    final float zoomed = camera.position.dst(home.target);
    assertTrue(zoomed + " after zoom, " + homeDistance + " before", zoomed < homeDistance - 100f);
    assertEquals(1f, camera.position.cpy().sub(before).nor().dot(camera.direction), 1e-3f);

    // Reset again: the camera is locked while it flies home, then lands there with input back.
    EngineCommands.clear();
    frames(listener, 12);
    assertFalse(trackball.inputEnabled);
    assertFalse(camera.position.epsilonEquals(home.position, 1f));
    frames(listener, 90);
    assertTrue(trackball.inputEnabled);
    assertTrue(camera.position + " vs " + home.position, camera.position.epsilonEquals(home.position, 1f));
    assertEquals(1f, camera.direction.dot(home.target.cpy().sub(home.position).nor()), 1e-3f);
  }
}
