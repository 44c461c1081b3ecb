package com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.uniform;

import com.badlogic.gdx.graphics.g3d.shaders.BaseShader;

/** A GLSL uniform and the material / environment attributes it needs (libGDX's Uniform). */
public class ShaderUniform extends BaseShader.Uniform {
  public ShaderUniform(final String alias, final long materialMask) {
    super(alias, materialMask);
  }

  public ShaderUniform(final String alias, final long materialMask, final long environmentMask) {
    super(alias, materialMask, environmentMask);
  }
}
