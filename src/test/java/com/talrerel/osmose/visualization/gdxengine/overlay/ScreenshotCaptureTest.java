package com.talrerel.osmose.visualization.gdxengine.overlay;

import com.badlogic.gdx.Gdx;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.command.HeadlessScene;
import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.Pixmap;
import com.talrerel.osmose.visualization.gdxengine.command.EngineCommands;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager;
import com.talrerel.osmose.visualization.gdxengine.interfaces.CameraState;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** A screenshot of the scene through the multisample framebuffer, as the app asks for it. */
public class ScreenshotCaptureTest {
  @Test
  public void captureComesBackOnThePixmapStreamAtTheAskedSize() throws Exception {
    final VisualizationListener listener = HeadlessScene.start(800, 600, true);
    listener.render();
    try {
      final List<Pixmap> captures = new ArrayList<>();
      final List<ScreenshotRenderer.RenderMode> modes = new ArrayList<>();
      EngineCommands.getPixmapCache().subscribe(captures::add);
      EngineCommands.getDisplayStateCache().subscribe(modes::add);
      EngineCommands.setScreenshotSize(400, 300);
      final InfoTexts texts = new InfoTexts();
      texts.addTitle(0, "Bureau");
      EngineCommands.captureScreenshot(e -> { throw new AssertionError(e); }, texts, null);
      EngineCommands.requestReset();
      listener.render();
      listener.render();
      listener.render();
      // One image at the capture size, then the view is back in its normal mode.
      assertEquals(1, captures.size());
      assertEquals(400, captures.get(0).getWidth());
      assertEquals(300, captures.get(0).getHeight());
      assertEquals(Arrays.asList(ScreenshotRenderer.RenderMode.SCREENSHOT,
          ScreenshotRenderer.RenderMode.DEACTIVATED), modes);
      // Asking for a picture outside a capture mode takes none.
      EngineCommands.requestReset();
      listener.render();
      listener.render();
      assertEquals(1, captures.size());
    } finally {
      Gdx.app.exit();
    }
  }

  @Test
  public void aBackgroundCaptureWithoutImageBeforeAnyOtherIsTakenQuietly() throws Exception {
    final VisualizationListener listener = HeadlessScene.start(800, 600, false);
    try {
      final Exception[] failure = new Exception[1];
      EngineCommands.setRenderMode(null, e -> failure[0] = e, RenderManager.RenderMode.RENDER_MODE_FREEZE, null);
      listener.render();
      // The capture screen resets the view to a capture's camera: a pose with no image.
      final CameraState pose = new CameraState();
      pose.position.set(0, 1000, 3000);
      EngineCommands.captureBackground(e -> failure[0] = e, pose);
      listener.render();
      listener.render();
      if (failure[0] != null) throw failure[0];
    } finally {
      Gdx.app.exit();
    }
  }
}
