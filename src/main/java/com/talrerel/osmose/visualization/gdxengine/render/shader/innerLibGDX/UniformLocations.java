/*
 * Adds four int handle slots to a ResolutionShader whose three constructor arguments are all null;
 * only subclasses can construct it.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX;

import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.config.ResolutionShader;

public class UniformLocations extends ResolutionShader {
  public int firstHandle;
  public int secondHandle;
  public int thirdHandle;
  public int fourthHandle;

  protected UniformLocations() {
    super(null, null, null);
  }
}
