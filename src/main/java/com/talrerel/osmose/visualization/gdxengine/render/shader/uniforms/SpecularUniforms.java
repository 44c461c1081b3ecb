/*
 * Extends BaseUniforms with eleven more fields for the specular, reflection, shininess and cube
 * map uniforms from SpecularUniformDefinitions. Its registerUniforms first runs the base
 * registration and then registers these uniforms on the same shader, storing each returned value.
 * A single call therefore fills both sets of fields.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.uniforms;

import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

/** Add specular capabilities to the base diffuse uniforms. */
public final class SpecularUniforms extends BaseUniforms {
  /**
   * Like the base fields, these stay 0 until registerUniforms runs.
   */
  public int specularColorLocation;
  public int specularCoeffLocation;
  public int specularTextureLocation;
  public int specularUVTransformLocation;
  public int reflectionColorLocation;
  public int reflectionTextureLocation;
  public int reflectionUVTransformLocation;
  public int shininessLocation;
  public int shininessTextureLocation;
  public int shininessUVTransformLocation;
  public int reflectionCubeMapLocation;

  /**
   * Registration is left to registerUniforms, as in the base class.
   */
  public SpecularUniforms(final InnerBaseShader shader) {
    super(shader);
  }

  /**
   * Final, so no further subclass can change this registration sequence.
   */
  @Override
  public final void registerUniforms() {
    // Must come first, or the fifteen inherited fields stay at 0; the diffuse registrations
    // therefore always precede the specular ones on the shader.
    super.registerUniforms();
    // specular
    specularColorLocation =
        shader.register(
            SpecularUniformDefinitions.specularColor, SpecularUniformDefinitions.specularColorSetter);
    specularCoeffLocation =
        shader.register(
            SpecularUniformDefinitions.specularCoeff, SpecularUniformDefinitions.specularCoeffSetter);
    specularTextureLocation =
        shader.register(
            SpecularUniformDefinitions.specularTexture, SpecularUniformDefinitions.specularTextureBinder);
    specularUVTransformLocation =
        shader.register(
            SpecularUniformDefinitions.specularUVTransform, SpecularUniformDefinitions.specularUVSetter);
    // reflection
    reflectionColorLocation =
        shader.register(
            SpecularUniformDefinitions.reflectionColor, SpecularUniformDefinitions.reflectionColorSetter);
    reflectionTextureLocation =
        shader.register(
            SpecularUniformDefinitions.reflectionTexture,
            SpecularUniformDefinitions.reflectionTextureBinder);
    // Registered between the reflection texture and its UV transform, which differs from the field
    // declaration order above.
    reflectionCubeMapLocation =
        shader.register(
            SpecularUniformDefinitions.reflectionCubeMap,
            SpecularUniformDefinitions.reflectionCubeMapBinder);
    reflectionUVTransformLocation =
        shader.register(
            SpecularUniformDefinitions.reflectionUVTransform, SpecularUniformDefinitions.reflectionUVSetter);
    // specular shininess
    shininessLocation =
        shader.register(SpecularUniformDefinitions.shininess, SpecularUniformDefinitions.shininessSetter);
    shininessTextureLocation =
        shader.register(
            SpecularUniformDefinitions.shininessTexture,
            SpecularUniformDefinitions.shininessTextureBinder);
    shininessUVTransformLocation =
        shader.register(
            SpecularUniformDefinitions.shininessUVTransform, SpecularUniformDefinitions.shininessUVSetter);
  }
}
