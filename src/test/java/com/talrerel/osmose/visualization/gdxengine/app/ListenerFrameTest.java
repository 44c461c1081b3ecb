package com.talrerel.osmose.visualization.gdxengine.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.talrerel.osmose.visualization.gdxengine.command.HeadlessScene;
import com.talrerel.osmose.visualization.gdxengine.graphics.PerspectiveCameraWrapper;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

/** The listener's frame as the host drives it: create, resize, then frames drawn through the scene's camera. */
public class ListenerFrameTest {

  @Test
  public void framesDrawThroughTheSceneCameraWhichFollowsTheScreenSize() throws Exception {
    final VisualizationListener listener = HeadlessScene.start();
    final PrintStream err = System.err;
    final ByteArrayOutputStream log = new ByteArrayOutputStream();
    try {
      System.setErr(new PrintStream(log, true));
      listener.resize(480, 640);
      for (int frame = 0; frame < 3; frame++) listener.render();
    } finally {
      System.setErr(err);
      Gdx.app.exit();
    }
    assertEquals("", log.toString());
    // The scene is drawn through the camera the scene places and picks with.
    assertSame(listener.scene.context.perspectiveCamera, RenderSettings.getInstance().sceneRenderer.environment);
    final PerspectiveCamera camera = ((PerspectiveCameraWrapper) listener.scene.context.perspectiveCamera).getCamera();
    assertEquals(480f, camera.viewportWidth, 0f);
    assertEquals(640f, camera.viewportHeight, 0f);
  }
}
