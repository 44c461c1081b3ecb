/*
 * Holds, for one shader, an int per material uniform: colours, coefficients, textures with their
 * UV transforms, the alpha mask and opacity.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.uniform;

import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

/** Locations of the material uniforms a DefaultShader registered on its shader. */
public class DefaultUniforms {
  /**
   * The shader the ints below belong to; they mean nothing on another shader.
   */
  public final InnerBaseShader shader;
  /**
   * Each int stays 0 until assigned, and nothing here tells an unset field from one set to 0.
   */
  public int diffuseColor;
  public int diffuseCoeff;
  public int diffuseTexture;
  public int diffuseUVTransform;
  public int emissiveColor;
  public int emissiveTexture;
  public int emissiveUVTransform;
  public int normalTexture;
  public int normalUVTransform;
  public int secondNormalTexture;
  public int secondNormalUVTransform;
  public int ambientTexture;
  public int ambientUVTransform;
  public int alphaMask;
  public int alphaMaskUVTransform;
  public int specularColor;
  public int specularCoeff;
  public int specularTexture;
  public int specularUVTransform;
  public int reflectionColor;
  public int opacity;

  public DefaultUniforms(final InnerBaseShader shader) {
    this.shader = shader;
  }
}
