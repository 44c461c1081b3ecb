/*
 * Keeps scene entries built from registered factories and draws them through the engine render
 * pipeline from the environment camera. renderScene first runs a main pass of each enabled entry
 * with its own shader and options. When reflections and shadows are both on, it follows with a
 * simple-colour pass over scene-shader entries. Entries that are highlighted while selection is
 * enabled are collected into selected during the main pass, then drawn as a mask and through the
 * selection shader. The static highlightAttributes options are shared and changed between passes,
 * so their depth-test and opacity values carry over between calls and instances.
 */
package com.talrerel.osmose.visualization.gdxengine.render.renderers;

import com.talrerel.cache.session.base.ForwardingSession;
import com.talrerel.util.collections.InnerArray;
import com.talrerel.engine.plugin.EnginePlugInManager;
import com.talrerel.engine.plugin.PlugInArgumentException;
import com.talrerel.engine.plugin.pipeline.Camera2;
import com.talrerel.engine.plugin.pipeline.RenderPipeline;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import java.util.HashMap;
import java.util.Iterator;

public final class SceneRenderer extends RepresentationRegistry<Long, SceneRenderer.SceneEntry> {
  /**
   * Keyed by one-bit flags from registerFlag and shared by every SceneRenderer.
   */
  private static final HashMap<Long, Factory<SceneEntry>> entriesById = new HashMap<>();
  private static final RenderPipeline.PassOptions highlightAttributes =
      new RenderPipeline.PassOptions();
  private static final InnerArray<String> flagNames = new InnerArray<>();
  /**
   * Rebuilt on each renderScene call; only the main pass adds to it.
   */
  private final InnerArray<SceneEntry> selected = new InnerArray<>();
  /**
   * Camera set on the pipeline before each pass.
   */
  public Camera2.PerspectiveCamera2 environment;
  private final RenderPipeline batch = EnginePlugInManager.getDefault().getRenderPipeline();

  @Override
  protected final Factory getFactory(Long aLong) {
    return entriesById.get(aLong);
  }

  public final void renderScene(boolean targetUpdated) {
    // Cleared even when targetUpdated is false, and only the main pass fills it, so a call with
    // false draws no selection at all.
    selected.clear();
    try {
      if (targetUpdated) {
        batch.setCamera(environment);

        batch.render();
        batch.enableDepthBuffer();

        Iterator<SceneEntry> sceneEntries = representations.newIterator();
        while (sceneEntries.hasNext()) {
          final SceneEntry representation = sceneEntries.next();

          if (representation.enabled) {
            batch.renderScene(
                representation.getRenderable(),
                representation.getShaderAttributes(),
                representation.getShaderType());

            if (representation.highlighted && RenderSettings.selectionEnabled)
              selected.add(representation);
          }
        }
        batch.prepare();
        batch.bindShader();
        batch.disableDepthBuffer();

        // Runs only when both flags are on. Depth testing in the shared options is switched off
        // for this pass and set back to true afterwards, and all four render flags are restored
        // the same way.
        if (RenderSettings.getInstance().reflectionsEnabled
            && RenderSettings.getInstance().shadowsEnabled) {
          batch.setCamera(environment);
          highlightAttributes.depthTest = false;
          batch.setRenderFlags(false, false, false, true);
          batch.enableDepthBuffer();

          Iterator<SceneEntry> colorEntries = representations.newIterator();
          while (colorEntries.hasNext()) {
            final SceneRenderer.SceneEntry representation = colorEntries.next();

            if (representation.enabled
                && representation.getShaderType() == RenderPipeline.ShaderType.SCENE_SHADER) {

              batch.renderScene(
                  representation.getRenderable(),
                  highlightAttributes,
                  RenderPipeline.ShaderType.SIMPLECOLOR_SHADER);
            }
          }

          batch.prepare();

          highlightAttributes.depthTest = true;

          batch.setRenderFlags(true, true, true, true);
        }
      }

      // Selection drawing has three passes: the selected entries into a mask with the
      // simple-colour shader and all render flags off, then those entries through the selection
      // shader, then each other enabled scene-shader entry that is not highlighted.
      if (!selected.isEmpty() && RenderSettings.selectionEnabled) {
        batch.setCamera(environment);
        batch.enableBlend();
        batch.enableLighting();
        batch.setRenderFlags(false, false, false, false);
        batch.render();

        batch.unbindShader();
        batch.enableDepthBuffer();

        Iterator<SceneEntry> maskEntries = selected.newIterator();
        while (maskEntries.hasNext()) {
          final SceneEntry representation = maskEntries.next();
          batch.renderScene(
              representation.getRenderable(),
              highlightAttributes,
              RenderPipeline.ShaderType.SIMPLECOLOR_SHADER);
        }

        batch.prepare();

        batch.setCamera(environment);

        batch.disableDepthBuffer();
        batch.render();

        batch.unbindShader();
        batch.setRenderFlags(true, true, true, true);

        batch.enableBlend();

        // Sample count drops to zero for the selected entries' selection pass and returns to one
        // for the pass over the rest.
        batch.setSampleCount(0);
        highlightAttributes.opacity = 2.0f;
        Iterator<SceneEntry> selectionEntries = selected.newIterator();
        while (selectionEntries.hasNext()) {
          SceneEntry representation = selectionEntries.next();

          batch.renderScene(
              representation.getRenderable(),
              highlightAttributes,
              RenderPipeline.ShaderType.SELECTION_SHADER);
        }

        batch.prepare();

        batch.setCamera(environment);

        batch.disableDepthBuffer();
        batch.render();

        batch.unbindShader();
        batch.enableBlend();
        batch.setSampleCount(1);

        highlightAttributes.opacity = 2.0f;
        // Second selection pass over the scene entries that are not highlighted.
        Iterator<SceneEntry> otherEntries = representations.newIterator();
        while (otherEntries.hasNext()) {
          final SceneEntry representation = otherEntries.next();
          if (representation.enabled
              && !representation.highlighted
              && representation.getShaderType() == RenderPipeline.ShaderType.SCENE_SHADER) {

            batch.renderScene(
                representation.getRenderable(),
                highlightAttributes,
                RenderPipeline.ShaderType.SELECTION_SHADER);
          }
        }

        batch.prepare();

        // Blend stays enabled across the selection passes and is turned off only here, at the end.
        batch.disableBlend();
      }
    } catch (PlugInArgumentException argEx) {
      argEx.printStackTrace();
    }
  }

  @Override
  public final void disposeAll() {
    super.disposeAll();

    batch.disableLighting();
  }

  /**
   * highlighted marks an entry for the selection passes, and only when
   * RenderSettings.selectionEnabled is set.
   */
  public abstract static class SceneEntry extends ForwardingSession implements Representation {
    public boolean highlighted;
    public boolean pickable = true;
    /** Set to false if the entry should not be considered when rendering. */
    public boolean enabled = true;

    /** Returns the bit flag of the given name, registering it with its factory if it is new. */
    public static long registerFlag(
        final String name,
        final Factory<SceneEntry> factory) {
      // Same scheme as the material registry: the name's position in flagNames picks the bit, so
      // the second new name gets 2. These names and flags are kept apart from the material ones.
      int i = flagNames.indexOf(name);
      if (i < 0) {
        long flag = 1L << flagNames.size();
        flagNames.add(name);
        entriesById.put(flag, factory);
        return flag;
      } else {
        return 1L << i;
      }
    }

    public abstract ForwardingSession getRenderable();

    public abstract RenderPipeline.ShaderType getShaderType();

    public abstract RenderPipeline.PassOptions getShaderAttributes();
  }
}
