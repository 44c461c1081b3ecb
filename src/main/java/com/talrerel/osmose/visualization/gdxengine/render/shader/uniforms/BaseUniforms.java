/*
 * Registers the fifteen diffuse-family uniforms defined in DiffuseUniforms with a given
 * InnerBaseShader and keeps the value each registration returns in a matching public int field.
 * Construction only stores the shader, so registerUniforms must be called afterwards, and until it
 * runs every field holds Java's default 0. SpecularUniforms extends this class, registers on the
 * same shader field, and relies on this method running before its own registrations.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.uniforms;

import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

/** Define the basic uniform variables used for any diffuse rendering. */
public class BaseUniforms {
  /**
   * One field per registered uniform, written only by registerUniforms. Each texture field is
   * directly followed by the field for that texture's UV transform.
   */
  public int diffuseColorLocation;
  public int diffuseCoeffLocation;
  public int diffuseTextureLocation;
  public int diffuseUVTransformLocation;
  public int emissiveColorLocation;
  public int emissiveTextureLocation;
  public int emissiveUVTransformLocation;
  public int normalTextureLocation;
  public int normalUVTransformLocation;
  public int secondNormalTextureLocation;
  public int secondNormalUVTransformLocation;
  public int ambientTextureLocation;
  public int ambientUVTransformLocation;
  public int alphaMaskLocation;
  public int alphaMaskUVTransformLocation;

  /**
   * Protected so the subclass can register its own uniforms on the same shader instance.
   */
  protected InnerBaseShader shader;

  /**
   * Only stores the shader; no uniform is registered here, so the fields are still 0 after
   * construction.
   */
  public BaseUniforms(final InnerBaseShader shader) {
    this.shader = shader;
  }

  /**
   * Each call pairs a ShaderUniform with the setter that fills it from a renderable's combined
   * attributes, and the value register returns is stored in the field named after that uniform.
   */
  public void registerUniforms() {
    diffuseColorLocation = shader.register(DiffuseUniforms.diffuseColor, DiffuseUniforms.diffuseColorSetter);
    diffuseCoeffLocation = shader.register(DiffuseUniforms.diffuseCoeff, DiffuseUniforms.diffuseCoeffSetter);
    diffuseTextureLocation =
        shader.register(DiffuseUniforms.diffuseTexture, DiffuseUniforms.diffuseTextureBinder);
    diffuseUVTransformLocation =
        shader.register(DiffuseUniforms.diffuseUVTransform, DiffuseUniforms.diffuseUVSetter);
    emissiveColorLocation = shader.register(DiffuseUniforms.emissiveColor, DiffuseUniforms.emissiveColorSetter);
    emissiveTextureLocation =
        shader.register(DiffuseUniforms.emissiveTexture, DiffuseUniforms.emissiveTextureBinder);
    emissiveUVTransformLocation =
        shader.register(DiffuseUniforms.emissiveUVTransform, DiffuseUniforms.emissiveUVSetter);
    normalTextureLocation =
        shader.register(DiffuseUniforms.normalTexture, DiffuseUniforms.normalTextureBinder);
    normalUVTransformLocation =
        shader.register(DiffuseUniforms.normalUVTransform, DiffuseUniforms.normalUVSetter);
    secondNormalTextureLocation =
        shader.register(DiffuseUniforms.secondNormalTexture, DiffuseUniforms.secondNormalTextureBinder);
    secondNormalUVTransformLocation =
        shader.register(DiffuseUniforms.secondNormalUVTransform, DiffuseUniforms.secondNormalUVSetter);
    ambientTextureLocation =
        shader.register(DiffuseUniforms.ambientTexture, DiffuseUniforms.ambientTextureBinder);
    ambientUVTransformLocation =
        shader.register(DiffuseUniforms.ambientUVTransform, DiffuseUniforms.ambientUVSetter);
    alphaMaskLocation = shader.register(DiffuseUniforms.alphaMask, DiffuseUniforms.alphaMaskTextureBinder);
    alphaMaskUVTransformLocation =
        shader.register(DiffuseUniforms.alphaMaskUVTransform, DiffuseUniforms.alphaMaskUVSetter);
  }
}
