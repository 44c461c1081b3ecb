package com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.uniforms;

import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

/** Locations of the view uniforms (EnvUniformKeys) registered on a mesh shader. */
public class EnvUniforms {
  public final InnerBaseShader shader;
  public int firstLocation;
  public int secondLocation;
  public int thirdLocation;
  public int fourthLocation;

  public EnvUniforms(final InnerBaseShader shader) {
    this.shader = shader;
  }
}
