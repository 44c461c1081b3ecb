package com.talrerel.engine.plugin.pipeline;

import com.talrerel.cache.session.base.ForwardingSession;
import com.talrerel.engine.plugin.PlugInArgumentException;

/**
 * The engine render pipeline of an engine plug-in.
 */
public interface RenderPipeline {
  /**
   * Prepares the platform default state for a new frame.
   */
  void prepare ();

  /**
   * Sets the current antialiasing sample count.
   *
   * @param newSampleCount {@link int} the given scene sample count
   */
  void setSampleCount (int newSampleCount);

  /**
   * Renders the given scene.
   *
   * @param scene        {@link ForwardingSession} the scene session
   * @param passOptions  {@link PassOptions}
   * @param shaderType   {@link ShaderType} the shader used to render the scene
   *
   * @throws PlugInArgumentException
   */
  void renderScene (final ForwardingSession scene, final PassOptions passOptions, final ShaderType shaderType)
      throws PlugInArgumentException;

  /**
   * Sets the render flags to use before scene rendering.
   */
  void setRenderFlags (final boolean face, final boolean depth, final boolean blend, final boolean shared);

  /**
   * Sets the rendering camera
   *
   * @param camera {@link Camera2} the rendering camera
   *
   * @throws PlugInArgumentException
   */
  void setCamera (final Camera2 camera) throws PlugInArgumentException;

  /**
   * Renders geometry.
   */
  void render ();

  /*
   * Shader
   */

  /**
   * Binds the shader
   */
  void bindShader ();

  /**
   * Unbind the shader
   */
  void unbindShader ();

  /*
   * Render flags
   */

  void enableDepthBuffer ();

  void disableDepthBuffer ();

  void enableBlend ();

  void disableBlend ();

  void enableLighting ();

  void disableLighting ();

  /**
   * The different graphic plug-in shaders.
   */
  enum ShaderType {
    /**
     * The loaded textured scene shader.
     */
    SCENE_SHADER,

    /**
     * The loaded selection scene shader.
     */
    SELECTION_SHADER,

    /**
     * A shader to render simple colors.
     */
    SIMPLECOLOR_SHADER,

    /**
     * A shader to render gradients.
     */
    GRADIANT_SHADER
  }

  /**
   * The scene render pass options.
   */
  class PassOptions {
    /**
     * 1 renders the scene fully opaque.
     */
    public float opacity = 1f;
    /**
     * Depth testing is on unless a caller turns it off for the pass.
     */
    public boolean depthTest = true;
  }
}
