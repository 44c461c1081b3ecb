/*
 * Starts a headless scene, queues grading commands and render-mode switches through
 * EngineCommands, and reads the shared RenderSettings singleton after each step. Every step
 * renders a frame before its assertions, because the checks are made after the frame that runs the
 * queued commands.
 */
package com.talrerel.osmose.visualization.gdxengine.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrerel.osmose.visualization.gdxengine.command.EngineCommands;
import com.talrerel.osmose.visualization.gdxengine.command.HeadlessScene;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager.RenderMode;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings.RenderQuality;
import org.junit.Test;

/** Render settings: quality, luminosity, contrast and saturation commands, and the render modes. */
public class RenderSettingsTest {
  @Test
  public void commandsSetTheGradingAndModesSwitchTheScene() throws Exception {
    final VisualizationListener listener = HeadlessScene.start(1080, 1920, false, 1);
    EngineCommands.setRenderQuality(RenderQuality.LOW);
    EngineCommands.setLuminosity(0.6f);
    EngineCommands.setContrast(1.2f);
    EngineCommands.setSaturation(0.8f);
    // One frame applies all four queued commands.
    listener.render();
    final RenderSettings settings = RenderSettings.getInstance();
    assertEquals(RenderQuality.LOW, settings.quality);
    // Luminosity 0.6 is expected on the ambient colour's x and z. Contrast shows up as exposure
    // and saturation as maxExposure.
    assertEquals(0.6f, settings.ambientColor.x, 0f);
    assertEquals(0.6f, settings.ambientColor.z, 0f);
    assertEquals(1.2f, settings.exposure, 0f);
    assertEquals(0.8f, settings.maxExposure, 0f);

    // The 2D editor stops scene drawing and camera input; back in the viewer both resume.
    EngineCommands.setRenderMode(null, null, RenderMode.RENDER_MODE_EDITOR, () -> {});
    listener.render();
    assertTrue(settings.editor2D);
    assertFalse(listener.sceneRenderer.enabled);
    EngineCommands.setRenderMode(null, null, RenderMode.RENDER_MODE_VIEWER, () -> {});
    listener.render();
    assertFalse(settings.editor2D);
    assertTrue(listener.sceneRenderer.enabled);
    // Entering a mode sets the light back to full white.
    assertEquals(1f, settings.ambientColor.y, 0f);
    // Quality set before the switches is still in effect afterwards.
    assertEquals(RenderQuality.LOW, settings.quality);
  }
}
