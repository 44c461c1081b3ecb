package com.talrerel.osmose.visualization.gdxengine.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g3d.Material;
import com.talrerel.engine.core.assets.loader.spec.Material2.MaterialType;
import com.talrerel.engine.shading.ShadeTypeAttribute;
import com.talrerel.osmose.visualization.gdxengine.command.EngineCommands;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager.RenderMode;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings.RenderQuality;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.models.Box3D;
import com.talrerel.osmose.visualization.gdxengine.render.shader.quality.ShadingModelShaders;
import org.junit.After;
import org.junit.Test;

/** Render settings: quality, luminosity, contrast and saturation reach the drawn box's shader; modes switch. */
public class RenderSettingsTest {
  private HeadlessListener engine;

  @After
  public void stop() {
    if (engine != null) engine.exit();
  }

  private boolean compiled(final RenderQuality quality) {
    final String vertex =
        new ShadingModelShaders().shadersByModel.get(MaterialType.PHONG).forResolution(quality).vertexShader;
    for (final String source : engine.gl.sources) if (source.endsWith(vertex)) return true;
    return false;
  }

  @Test
  public void settingsReachTheShaderAndModesSwitchTheScene() {
    engine = new HeadlessListener(RenderMode.RENDER_MODE_VIEWER, 1);
    engine.run(
        () -> {
          EngineCommands.setRenderQuality(RenderQuality.LOW);
          EngineCommands.setLuminosity(0.6f);
          EngineCommands.setContrast(1.2f);
          EngineCommands.setSaturation(0.8f);
        });
    engine.frames(2);
    engine.run(
        () -> {
          final Box3D box = RenderSettings.createSceneEntry(Box3D.typeId);
          box.size.setXYZ(500, 500, 500);
          final ShadeTypeAttribute phong = new ShadeTypeAttribute();
          phong.shadeType = MaterialType.PHONG;
          box.material = new Material(phong);
          box.build();
        });
    engine.frames(3);
    assertTrue("the box is drawn with the low-quality Phong program", compiled(RenderQuality.LOW));
    assertFalse(compiled(RenderQuality.HIGH));
    assertArrayEquals(new float[] {0.6f, 0.6f, 0.6f}, engine.gl.uniforms.get("u_luminosity"), 1e-6f);
    assertArrayEquals(new float[] {1.2f}, engine.gl.uniforms.get("u_contrast"), 1e-6f);
    assertArrayEquals(new float[] {0.8f}, engine.gl.uniforms.get("u_saturation"), 1e-6f);

    // A new quality makes the box's shader be rebuilt from that quality's sources.
    engine.run(() -> EngineCommands.setRenderQuality(RenderQuality.HIGH));
    engine.frames(3);
    assertTrue(compiled(RenderQuality.HIGH));

    // The 2D editor stops scene drawing and camera input; back in the viewer both resume.
    engine.run(() -> EngineCommands.setRenderMode(null, null, RenderMode.RENDER_MODE_EDITOR, () -> {}));
    engine.frames(3);
    assertTrue(RenderSettings.getInstance().editor2D);
    assertFalse(engine.listener.sceneRenderer.enabled);
    engine.run(() -> EngineCommands.setRenderMode(null, null, RenderMode.RENDER_MODE_VIEWER, () -> {}));
    engine.frames(3);
    assertFalse(RenderSettings.getInstance().editor2D);
    assertTrue(engine.listener.sceneRenderer.enabled);
    // Entering a mode resets the light to full white.
    assertArrayEquals(new float[] {1f, 1f, 1f}, engine.gl.uniforms.get("u_luminosity"), 1e-6f);
  }
}
