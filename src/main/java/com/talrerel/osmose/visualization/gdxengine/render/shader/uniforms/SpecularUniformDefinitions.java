/*
 * Declares the specular, reflection, shininess and environment cube map uniforms, each with a
 * UniformSetter, following the same pattern as the diffuse definitions. Color, coefficient and
 * shininess setters read a required attribute and send its value. Texture and cube map setters
 * bind through the shader context and send the returned unit, skipping the write when the
 * attribute is absent. UV setters send offset and scale. SpecularUniforms registers these after
 * the diffuse set.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.uniforms;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.CubemapAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.talrerel.osmose.visualization.gdxengine.attributes.CoefficientAttribute;
import com.talrerel.osmose.visualization.gdxengine.attributes.ShininessTextureAttribute;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.uniform.BaseUniformSetter;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.uniform.ShaderUniform;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.uniform.UniformSetter;

/** Defines specular uniforms. */
public final class SpecularUniformDefinitions {
  /**
   * Every uniform here also passes 0 as its third argument; the second argument is the attribute
   * type its setter looks up.
   */
  public static final ShaderUniform specularColor =
      new ShaderUniform("u_specularColor", ColorAttribute.Specular, (byte) 0);
  public static final ShaderUniform specularCoeff =
      new ShaderUniform("u_specularCoeff", CoefficientAttribute.specularCoeff, (byte) 0);
  public static final ShaderUniform specularTexture =
      new ShaderUniform("u_specularTexture", TextureAttribute.Specular, (byte) 0);
  public static final ShaderUniform specularUVTransform =
      new ShaderUniform("u_specularUVTransform", TextureAttribute.Specular, (byte) 0);
  public static final ShaderUniform reflectionColor =
      new ShaderUniform("u_reflectionColor", ColorAttribute.Reflection, (byte) 0);
  public static final ShaderUniform reflectionTexture =
      new ShaderUniform("u_reflectionTexture", TextureAttribute.Reflection, (byte) 0);
  public static final ShaderUniform reflectionUVTransform =
      new ShaderUniform("u_reflectionUVTransform", TextureAttribute.Reflection, (byte) 0);
  /**
   * Keyed by the stock FloatAttribute.Shininess, while the shininess map below uses the custom
   * ShininessTextureAttribute.shininessTexture type.
   */
  public static final ShaderUniform shininess =
      new ShaderUniform("u_shininess", FloatAttribute.Shininess, (byte) 0);
  public static final ShaderUniform shininessTexture =
      new ShaderUniform("u_shininessTexture", ShininessTextureAttribute.shininessTexture, (byte) 0);
  public static final ShaderUniform shininessUVTransform =
      new ShaderUniform("u_shininessUVTransform", ShininessTextureAttribute.shininessTexture, (byte) 0);
  /**
   * Keyed by the libGDX CubemapAttribute.EnvironmentMap type, unlike the 2D reflection texture,
   * which uses TextureAttribute.Reflection.
   */
  public static final ShaderUniform reflectionCubeMap =
      new ShaderUniform("u_reflectionCubeMap", CubemapAttribute.EnvironmentMap, (byte) 0);
  /**
   * No null check: a ColorAttribute under ColorAttribute.Specular must be present in the combined
   * attributes, or reading color throws NullPointerException.
   */
  public static final UniformSetter specularColorSetter =
      new BaseUniformSetter() {
        @Override
        public final void set(
            final InnerBaseShader shader,
            final int inputId,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          shader.set(
              inputId,
              ((ColorAttribute) combinedAttributes.get(ColorAttribute.Specular)).color);
        }
      };
  /**
   * The entry under CoefficientAttribute.specularCoeff must be a FloatAttribute; an attribute of
   * another class stored there fails the cast.
   */
  public static final UniformSetter specularCoeffSetter =
      new BaseUniformSetter() {
        @Override
        public final void set(
            final InnerBaseShader shader,
            final int inputId,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          shader.set(
              inputId,
              ((FloatAttribute) combinedAttributes.get(CoefficientAttribute.specularCoeff)).value);
        }
      };
  /**
   * The sampler uniform receives the texture unit that bind returns; with no specular texture the
   * set call is left out entirely.
   */
  public static final UniformSetter specularTextureBinder =
      new BaseUniformSetter() {
        @Override
        public final void set(
            final InnerBaseShader shader,
            final int inputId,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          final TextureAttribute attribute =
              (TextureAttribute) combinedAttributes.get(TextureAttribute.Specular);
          if (attribute != null) {
            shader.set(inputId, shader.context.textureBinder.bind(attribute.textureDescription));
          }
        }
      };

  /**
   * Sends offsetU, offsetV, scaleU, scaleV; an attribute with offset (0, 0.5) and scale (2, 2)
   * sends 0, 0.5, 2, 2.
   */
  public static final UniformSetter specularUVSetter =
      new BaseUniformSetter() {
        @Override
        public final void set(
            final InnerBaseShader shader,
            final int inputId,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          final TextureAttribute attribute =
              (TextureAttribute) combinedAttributes.get(TextureAttribute.Specular);
          if (attribute != null) {
            shader.set(
                inputId,
                attribute.offsetU,
                attribute.offsetV,
                attribute.scaleU,
                attribute.scaleV);
          }
        }
      };
  /**
   * Same required-attribute rule as the specular color, for ColorAttribute.Reflection.
   */
  public static final UniformSetter reflectionColorSetter =
      new BaseUniformSetter() {
        @Override
        public final void set(
            final InnerBaseShader shader,
            final int inputId,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          shader.set(
              inputId,
              ((ColorAttribute) combinedAttributes.get(ColorAttribute.Reflection)).color);
        }
      };
  /**
   * Binds the 2D reflection texture, which is kept separate from the cube map further down; that
   * setter reads a CubemapAttribute instead.
   */
  public static final UniformSetter reflectionTextureBinder =
      new BaseUniformSetter() {
        @Override
        public final void set(
            final InnerBaseShader shader,
            final int inputId,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          final TextureAttribute attribute =
              (TextureAttribute) combinedAttributes.get(TextureAttribute.Reflection);
          if (attribute != null) {
            shader.set(inputId, shader.context.textureBinder.bind(attribute.textureDescription));
          }
        }
      };

  /**
   * Offset and scale of the 2D reflection texture, in the same four-float order.
   */
  public static final UniformSetter reflectionUVSetter =
      new BaseUniformSetter() {
        @Override
        public final void set(
            final InnerBaseShader shader,
            final int inputId,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          final TextureAttribute attribute =
              (TextureAttribute) combinedAttributes.get(TextureAttribute.Reflection);
          if (attribute != null) {
            shader.set(
                inputId,
                attribute.offsetU,
                attribute.offsetV,
                attribute.scaleU,
                attribute.scaleV);
          }
        }
      };
  /**
   * Reads the value of FloatAttribute.Shininess without a null check, so that attribute must be
   * present whenever this uniform is set.
   */
  public static final UniformSetter shininessSetter =
      new BaseUniformSetter() {
        @Override
        public final void set(
            final InnerBaseShader shader,
            final int inputId,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          shader.set(inputId, ((FloatAttribute) combinedAttributes.get(FloatAttribute.Shininess)).value);
        }
      };
  /**
   * Same bind-then-set pattern, using the textureDescription of the custom shininess texture
   * attribute.
   */
  public static final UniformSetter shininessTextureBinder =
      new BaseUniformSetter() {
        @Override
        public final void set(
            final InnerBaseShader shader,
            final int inputId,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          final ShininessTextureAttribute attribute =
              (ShininessTextureAttribute) combinedAttributes.get(ShininessTextureAttribute.shininessTexture);
          if (attribute != null) {
            shader.set(inputId, shader.context.textureBinder.bind(attribute.textureDescription));
          }
        }
      };

  /**
   * UV values come from the shininess texture attribute, so the shininess map can be tiled
   * separately from the specular map.
   */
  public static final UniformSetter shininessUVSetter =
      new BaseUniformSetter() {
        @Override
        public final void set(
            final InnerBaseShader shader,
            final int inputId,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          final ShininessTextureAttribute attribute =
              (ShininessTextureAttribute) combinedAttributes.get(ShininessTextureAttribute.shininessTexture);
          if (attribute != null) {
            shader.set(
                inputId,
                attribute.offsetU,
                attribute.offsetV,
                attribute.scaleU,
                attribute.scaleV);
          }
        }
      };
  /**
   * Binds the cube map's textureDescription through the same texture binder used for 2D textures
   * and passes the returned unit.
   */
  public static final UniformSetter reflectionCubeMapBinder =
      new BaseUniformSetter() {
        @Override
        public final void set(
            final InnerBaseShader shader,
            final int inputId,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          final CubemapAttribute attribute =
              (CubemapAttribute) combinedAttributes.get(CubemapAttribute.EnvironmentMap);
          if (attribute != null) {
            shader.set(inputId, shader.context.textureBinder.bind(attribute.textureDescription));
          }
        }
      };
}
