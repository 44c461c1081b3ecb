/*
 * Serves lighting shaders with nothing inserted for each quality level. Every entry passes two
 * empty strings to its fragment builder, so each fragment comes from the builder's own template
 * alone. LOW uses ShaderSources, MEDIUM and HIGH both use ShaderSource, and forResolution hands
 * back the stored entry.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.quality;

import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings.RenderQuality;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.config.ResolutionShader;
import com.talrerel.osmose.visualization.gdxengine.render.shader.sources.ShaderSource;
import com.talrerel.osmose.visualization.gdxengine.render.shader.sources.ShaderSources;
import java.util.EnumMap;
import java.util.Map;

public final class LambertShaders implements ResolutionShaderSource {
  private Map<RenderQuality, ResolutionShader> shadersByResolution =
      new EnumMap<>(RenderQuality.class);

  /** Default constructor. */
  public LambertShaders() {
    shadersByResolution.put(
        RenderQuality.LOW,
        new ResolutionShader(
            RenderQuality.LOW, ShaderSources.vertexSource(), ShaderSources.fragmentSource("", "")));
    // MEDIUM and HIGH come from identical builder calls but are separate ResolutionShader
    // instances, each tagged with its own level.
    shadersByResolution.put(
        RenderQuality.MEDIUM,
        new ResolutionShader(
            RenderQuality.MEDIUM,
            ShaderSource.createVertexShader(),
            ShaderSource.createFragmentShader("", "")));
    shadersByResolution.put(
        RenderQuality.HIGH,
        new ResolutionShader(
            RenderQuality.HIGH,
            ShaderSource.createVertexShader(),
            ShaderSource.createFragmentShader("", "")));
  }

  @Override
  public final ResolutionShader forResolution(final RenderQuality resolution) {
    // A level with no entry, or null, raises IllegalArgumentException instead of returning null.
    if (!shadersByResolution.containsKey(resolution)) {
      throw new IllegalArgumentException("Unsuported resolution type : " + resolution);
    } else {
      return shadersByResolution.get(resolution);
    }
  }
}
