package com.talrerel.engine.plugin.render;

/**
 * An engine platform renderer factory. Builds {@link SceneRenderer} for a specific engine plug-in.
 */
public interface ElementLoader {
  /**
   * Loads the given file located at the given {@link String} path.
   *
   * @param path Path to resource.
   */
  SceneRenderer loadRenderer(String path);

  /**
   * Loads the given file located at the given {@link String} path with given {@link SceneRenderer.RenderSettings}.
   *
   * @param path Path to resource.
   */
  SceneRenderer loadWithSettings(final String path, final SceneRenderer.RenderSettings renderSettings);

}
