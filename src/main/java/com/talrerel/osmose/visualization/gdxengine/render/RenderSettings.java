/*
 * Holds rendering state as a lazily created singleton that owns one material renderer and one
 * scene renderer. The static helpers reach both renderers through getInstance, and rendering and
 * updating are skipped while editor2D is set. Render-mode callbacks set editor2D, or reset the AR
 * flag, time and ambient colour. release disposes both renderers and drops the instance, so the
 * next getInstance call builds fresh ones.
 */
package com.talrerel.osmose.visualization.gdxengine.render;

import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.osmose.callbacks.UpdateListener;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderModeListener;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.MaterialRenderer;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.SceneRenderer;

public final class RenderSettings implements RenderModeListener {

  /**
   * Static, unlike the other settings, so release does not reset it; SceneRenderer reads it to
   * decide whether highlighted entries get selection passes.
   */
  public static boolean selectionEnabled = false;
  public final MaterialRenderer materialRenderer = new MaterialRenderer();
  public final SceneRenderer sceneRenderer = new SceneRenderer();
  public final Vector32 highlightColor = new Vector32(0, 1, 0.05f);
  public boolean editor2D;
  public boolean arMode;
  public float time;
  public RenderQuality quality = RenderQuality.HIGH;
  public Vector32 ambientColor = new Vector32(0.2f, 0.2f, 0.2f);
  public float exposure = 1.12f;
  public float maxExposure = 1.16f;

  public boolean shadowsEnabled = false;
  public boolean reflectionsEnabled = false;
  private static RenderSettings instance;

  private RenderSettings() {}

  /**
   * Does nothing when no instance exists.
   */
  public static void release() {
    if (instance != null) {
      instance.materialRenderer.disposeAll();
      instance.sceneRenderer.disposeAll();
      instance = null;
    }
  }

  public static RenderSettings getInstance() {
    if (instance == null) instance = new RenderSettings();
    return instance;
  }

  /**
   * Every static helper goes through getInstance, so calling one after release creates a new
   * instance with empty renderers.
   */
  public static void remove(final SceneRenderer.SceneEntry entry) {
    getInstance().sceneRenderer.remove(entry);
  }

  /**
   * While editor2D is set, scene drawing is skipped; renderMaterials and update use the same
   * check.
   */
  public static void renderScene(boolean targetUpdated) {
    if (!getInstance().editor2D) getInstance().sceneRenderer.renderScene(targetUpdated);
  }

  public static void renderMaterials() {
    if (!getInstance().editor2D) getInstance().materialRenderer.render();
  }

  public static void update() {
    RenderSettings instance = getInstance();
    if (instance.editor2D) return;
    instance.sceneRenderer.update();
    instance.materialRenderer.update();
  }

  public static <C extends MaterialRenderer.RenderEntry> C createMaterial(final long id) {
    return getInstance().materialRenderer.create(id);
  }

  public static <C extends SceneRenderer.SceneEntry> C createSceneEntry(final long type) {
    return getInstance().sceneRenderer.create(type);
  }

  @Override
  public final void onModeChangedWithTransition(
      final RenderManager.RenderMode old, final RenderManager.RenderMode next, UpdateListener done) {
    // Only editor2D changes on a transition; applyRenderMode runs only from onModeChanged.
    editor2D = next.is2DEditor();
  }

  @Override
  public final void onModeChanged(RenderManager.RenderMode old, RenderManager.RenderMode next) {
    applyRenderMode(next);
  }

  /**
   * Time restarts from zero and ambient becomes white (1, 1, 1), replacing the 0.2 grey set at
   * construction; editor2D is left as it was.
   */
  public final void applyRenderMode(final RenderManager.RenderMode mode) {
    arMode = mode == RenderManager.RenderMode.RENDER_MODE_AR;
    time = 0;
    ambientColor.setXYZ(1.0f, 1.0f, 1.0f);
  }

  @Override
  public final void onReset() {}

  public enum RenderQuality {
    LOW,
    MEDIUM,
    HIGH
  }
}
