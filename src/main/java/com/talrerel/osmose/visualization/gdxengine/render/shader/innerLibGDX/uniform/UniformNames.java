/*
 * Gathers the diffuse, emissive, normal, ambient, alpha-mask, specular and reflection uniforms
 * with their setters from two classes as static pairs, and adds an opacity pair of its own. Each
 * pair's fields hold the very objects of the source class, so registering through either name
 * yields the same uniform and setter. The fields are set when this class first initialises, which
 * also initialises the source classes.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.uniform;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;
import com.talrerel.osmose.visualization.gdxengine.render.shader.uniforms.DiffuseUniforms;
import com.talrerel.osmose.visualization.gdxengine.render.shader.uniforms.SpecularUniformDefinitions;

/**
 * The material uniforms under the names DefaultShader registers them by: the ones of
 * DiffuseUniforms and SpecularUniformDefinitions, and the blending opacity.
 */
public final class UniformNames {
  /**
   * A reference to the existing uniform, not a new one: its alias and attribute masks are the ones
   * DiffuseUniforms gave it.
   */
  public static final ShaderUniform diffuseColorUniform = DiffuseUniforms.diffuseColor;
  public static final UniformSetter diffuseColorSetter = DiffuseUniforms.diffuseColorSetter;
  public static final ShaderUniform diffuseCoeffUniform = DiffuseUniforms.diffuseCoeff;
  public static final UniformSetter diffuseCoeffSetter = DiffuseUniforms.diffuseCoeffSetter;
  public static final ShaderUniform diffuseTextureUniform = DiffuseUniforms.diffuseTexture;
  /**
   * Named Setter here though the source field is a binder; the declared type makes it a
   * UniformSetter all the same.
   */
  public static final UniformSetter diffuseTextureSetter = DiffuseUniforms.diffuseTextureBinder;
  public static final ShaderUniform diffuseUVTransformUniform = DiffuseUniforms.diffuseUVTransform;
  public static final UniformSetter diffuseUVTransformSetter = DiffuseUniforms.diffuseUVSetter;
  public static final ShaderUniform emissiveColorUniform = DiffuseUniforms.emissiveColor;
  public static final UniformSetter emissiveColorSetter = DiffuseUniforms.emissiveColorSetter;
  public static final ShaderUniform emissiveTextureUniform = DiffuseUniforms.emissiveTexture;
  public static final UniformSetter emissiveTextureSetter = DiffuseUniforms.emissiveTextureBinder;
  /**
   * The same pattern holds for emissive, normal, second normal and ambient: a texture uniform and
   * its setter, then its UV transform pair.
   */
  public static final ShaderUniform emissiveUVTransformUniform = DiffuseUniforms.emissiveUVTransform;
  public static final UniformSetter emissiveUVTransformSetter = DiffuseUniforms.emissiveUVSetter;
  public static final ShaderUniform normalTextureUniform = DiffuseUniforms.normalTexture;
  public static final UniformSetter normalTextureSetter = DiffuseUniforms.normalTextureBinder;
  public static final ShaderUniform normalUVTransformUniform = DiffuseUniforms.normalUVTransform;
  public static final UniformSetter normalUVTransformSetter = DiffuseUniforms.normalUVSetter;
  public static final ShaderUniform secondNormalTextureUniform = DiffuseUniforms.secondNormalTexture;
  public static final UniformSetter secondNormalTextureSetter = DiffuseUniforms.secondNormalTextureBinder;
  public static final ShaderUniform secondNormalUVTransformUniform = DiffuseUniforms.secondNormalUVTransform;
  public static final UniformSetter secondNormalUVTransformSetter = DiffuseUniforms.secondNormalUVSetter;
  public static final ShaderUniform ambientTextureUniform = DiffuseUniforms.ambientTexture;
  public static final UniformSetter ambientTextureSetter = DiffuseUniforms.ambientTextureBinder;
  public static final ShaderUniform ambientUVTransformUniform = DiffuseUniforms.ambientUVTransform;
  public static final UniformSetter ambientUVTransformSetter = DiffuseUniforms.ambientUVSetter;
  public static final ShaderUniform alphaMaskUniform = DiffuseUniforms.alphaMask;
  public static final UniformSetter alphaMaskSetter = DiffuseUniforms.alphaMaskTextureBinder;
  public static final ShaderUniform alphaMaskUVTransformUniform = DiffuseUniforms.alphaMaskUVTransform;
  public static final UniformSetter alphaMaskUVTransformSetter = DiffuseUniforms.alphaMaskUVSetter;
  /**
   * From here on the pairs come from SpecularUniformDefinitions instead of DiffuseUniforms.
   */
  public static final ShaderUniform specularColorUniform = SpecularUniformDefinitions.specularColor;
  public static final UniformSetter specularColorSetter = SpecularUniformDefinitions.specularColorSetter;
  public static final ShaderUniform specularCoeffUniform = SpecularUniformDefinitions.specularCoeff;
  public static final UniformSetter specularCoeffSetter = SpecularUniformDefinitions.specularCoeffSetter;
  public static final ShaderUniform specularTextureUniform = SpecularUniformDefinitions.specularTexture;
  public static final UniformSetter specularTextureSetter = SpecularUniformDefinitions.specularTextureBinder;
  public static final ShaderUniform specularUVTransformUniform = SpecularUniformDefinitions.specularUVTransform;
  public static final UniformSetter specularUVTransformSetter = SpecularUniformDefinitions.specularUVSetter;
  public static final ShaderUniform reflectionColorUniform = SpecularUniformDefinitions.reflectionColor;
  public static final UniformSetter reflectionColorSetter = SpecularUniformDefinitions.reflectionColorSetter;
  /**
   * The only uniform this class makes itself; the material mask BlendingAttribute.Type tells
   * libGDX it needs a blending attribute in the material.
   */
  public static final ShaderUniform opacityUniform =
      new ShaderUniform("u_opacity", BlendingAttribute.Type);
  /**
   * Extends BaseUniformSetter, so it runs for each renderable and receives the shader already cast
   * to InnerBaseShader.
   */
  public static final UniformSetter opacitySetter =
      new BaseUniformSetter() {
        @Override
        public void set(
            InnerBaseShader shader, int inputId, Renderable renderable, Attributes combinedAttributes) {
          // Reads opacity from the blending attribute in the combined attributes; a material
          // blended at 0.5, for example, gives u_opacity 0.5. It expects that attribute to be
          // present, as the uniform's mask asks.
          shader.set(inputId, ((BlendingAttribute) combinedAttributes.get(BlendingAttribute.Type)).opacity);
        }
      };

  /**
   * No instances: the class only holds static fields.
   */
  private UniformNames() {}
}
