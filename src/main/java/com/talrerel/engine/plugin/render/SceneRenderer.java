package com.talrerel.engine.plugin.render;

import com.talrerel.core.graphics.math.vector.vec4.Color2;
import com.talrerel.core.graphics.math.vector.vec4.ColorConstants;

/**
 * The scene renderer of an engine plug-in.
 */
public interface SceneRenderer {
  /**
   * Resets the {@link SceneRenderer}.
   */
  void reset();

  /**
   * @param scale {@link float} the scale to zoom the scene
   */
  void setScale(final float scale);

  /**
   * Sets background color.
   *
   * @param color {@link Color2} the scene background {@link Color2}
   */
  void setBackgroundColor(final Color2 color);

  /**
   * @param path Path to resource.
   *
   * @return {@link float}[] the loaded vertices.
   */
  float[] loadVertices(String path);

  /**
   * Settings for a {@link SceneRenderer}.
   */
  final class RenderSettings {
    /**
     * @return {@link RenderSettings} with given parameters, unset ones keeping their defaults.
     */
    public static RenderSettings create(final int sampleCount, final Color2 ambientColor, final float lineWidth, final Color2 diffuseColor) {
      // Starts from the field defaults and overrides only the arguments that carry a value.
      final RenderSettings renderSettings = new RenderSettings();
      // A sampleCount of 0 keeps the default of 16.
      if (sampleCount != 0) {
        renderSettings.sampleCount = sampleCount;
      }
      if (ambientColor != null) {
        // The colour is copied, so later changes to the caller's colour do not reach these
        // settings.
        renderSettings.ambientColor = ambientColor.copy();
      }
      // A negative lineWidth keeps the default of 0; zero itself is stored.
      if (lineWidth >= 0) {
        renderSettings.lineWidth = lineWidth;
      }
      // A null colour keeps the shared ColorConstants instance, which is not copied.
      if (diffuseColor != null) {
        renderSettings.diffuseColor = diffuseColor.copy();
      }
      // Settings built here always start in fill mode.
      renderSettings.wireframe = false;
      return renderSettings;
    }

    /**
     * The width.
     */
    public int width;

    /**
     * The height.
     */
    public int height;

    /**
     * The sample count.
     */
    public int sampleCount = 16;

    /**
     * A casting shadow color.
     */
    public Color2 shadowColor = new Color2(0f, 0f, 0f, 0.75f);

    /**
     * Ambient color.
     */
    public Color2 ambientColor = ColorConstants.DEFAULT_AMBIENT;

    /**
     * Diffuse color.
     */
    public Color2 diffuseColor = ColorConstants.DEFAULT_DIFFUSE;

    /**
     * The line width.
     */
    public float lineWidth;

    /**
     * Whether to render the arcs (wire frame) or the surfaces (fill).
     */
    public boolean wireframe;
  }
}
