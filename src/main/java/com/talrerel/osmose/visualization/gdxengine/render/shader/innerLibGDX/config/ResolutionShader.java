package com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.config;

import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings.RenderQuality;

/**
 * The GLSL sources built for one render quality, with libGDX's shader configuration (lights,
 * bones, default cull face and depth function).
 */
public class ResolutionShader extends DefaultShader.Config {
  public final RenderQuality quality;

  public ResolutionShader(
      final RenderQuality quality, final String vertexShader, final String fragmentShader) {
    super(vertexShader, fragmentShader);
    this.quality = quality;
    defaultCullFace = DefaultShader.defaultCullFace;
    defaultDepthFunc = DefaultShader.defaultDepthFunc;
  }
}
