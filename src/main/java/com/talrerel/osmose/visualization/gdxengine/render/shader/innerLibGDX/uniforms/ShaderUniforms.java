package com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.uniforms;

import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

/** Locations of the camera and transform uniforms (UniformKeys) registered on a mesh shader. */
public class ShaderUniforms {
  public final InnerBaseShader shader;
  public int firstLocation;
  public int secondLocation;
  public int thirdLocation;
  public int fourthLocation;
  public int fifthLocation;
  public int sixthLocation;
  public int seventhLocation;
  public int eighthLocation;
  public int ninthLocation;

  public ShaderUniforms(final InnerBaseShader shader) {
    this.shader = shader;
  }
}
