package com.talrerel.osmose.visualization.gdxengine.overlay;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.Pixmap;
import com.talrerel.osmose.visualization.gdxengine.command.EngineCommands;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** A screenshot of the scene through the multisample framebuffer, as the app asks for it. */
public class ScreenshotCaptureTest {
  @Test
  public void captureComesBackOnThePixmapStreamAtTheAskedSize() throws Exception {
    final HeadlessEngine engine = new HeadlessEngine(true);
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
      engine.listener.render();
      engine.listener.render();
      engine.listener.render();
      // One image at the capture size, then the view is back in its normal mode.
      assertEquals(1, captures.size());
      assertEquals(400, captures.get(0).getWidth());
      assertEquals(300, captures.get(0).getHeight());
      assertEquals(Arrays.asList(ScreenshotRenderer.RenderMode.SCREENSHOT,
          ScreenshotRenderer.RenderMode.DEACTIVATED), modes);
      // Asking for a picture outside a capture mode takes none.
      EngineCommands.requestReset();
      engine.listener.render();
      engine.listener.render();
      assertEquals(1, captures.size());
    } finally {
      engine.stop();
    }
  }
}
