/*
 * Declares the one lookup every shader set implements: it takes a render quality level and returns
 * that level's prebuilt ResolutionShader.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.quality;

import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.config.ResolutionShader;

public interface ResolutionShaderSource {
  ResolutionShader forResolution(RenderSettings.RenderQuality resolution);
}
