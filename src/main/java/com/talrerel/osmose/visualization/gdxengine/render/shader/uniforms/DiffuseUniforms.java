/*
 * Declares the uniforms for diffuse, emissive, normal, second normal, ambient and alpha-mask
 * inputs as static constants, each with a UniformSetter that reads one attribute from the combined
 * attributes and writes it to the shader. Color and coefficient setters pass the attribute's value
 * straight through and expect it to be present. Texture setters bind the texture through the
 * shader context's texture binder and pass the returned unit. UV setters pass the attribute's
 * offset and scale. BaseUniforms pairs each uniform with its setter at registration, and these
 * shared instances are used by every shader that registers them.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.uniforms;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.talrerel.osmose.visualization.gdxengine.attributes.CoefficientAttribute;
import com.talrerel.osmose.visualization.gdxengine.attributes.ShininessTextureAttribute;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.uniform.BaseUniformSetter;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.uniform.ShaderUniform;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.uniform.UniformSetter;
import com.talrerel.scene.attribute.AlphaMaskAttribute;

/** Defines shader uniforms and their setter, used for any kind of diffuse-like effects. */
public final class DiffuseUniforms {
  /**
   * Each uniform joins a GLSL uniform name with the attribute type its setter reads; the third
   * argument is 0 for every entry in this class.
   */
  public static final ShaderUniform diffuseColor =
      new ShaderUniform("u_diffuseColor", ColorAttribute.Diffuse, (byte) 0);
  public static final ShaderUniform diffuseCoeff =
      new ShaderUniform("u_diffuseCoeff", CoefficientAttribute.diffuseCoeff, (byte) 0);
  public static final ShaderUniform diffuseTexture =
      new ShaderUniform("u_diffuseTexture", TextureAttribute.Diffuse, (byte) 0);
  /**
   * Shares TextureAttribute.Diffuse with the texture uniform above, so a texture and its UV
   * transform are keyed by the same attribute.
   */
  public static final ShaderUniform diffuseUVTransform =
      new ShaderUniform("u_diffuseUVTransform", TextureAttribute.Diffuse, (byte) 0);
  public static final ShaderUniform emissiveColor =
      new ShaderUniform("u_emissiveColor", ColorAttribute.Emissive, (byte) 0);
  public static final ShaderUniform emissiveTexture =
      new ShaderUniform("u_emissiveTexture", TextureAttribute.Emissive, (byte) 0);
  public static final ShaderUniform emissiveUVTransform =
      new ShaderUniform("u_emissiveUVTransform", TextureAttribute.Emissive, (byte) 0);
  public static final ShaderUniform normalTexture =
      new ShaderUniform("u_normalTexture", TextureAttribute.Normal, (byte) 0);
  public static final ShaderUniform normalUVTransform =
      new ShaderUniform("u_normalUVTransform", TextureAttribute.Normal, (byte) 0);
  /**
   * The second normal map is keyed by ShininessTextureAttribute.Bump rather than a stock
   * TextureAttribute type, and both of its setters cast to that class.
   */
  public static final ShaderUniform secondNormalTexture =
      new ShaderUniform("u_secondNormalTexture", ShininessTextureAttribute.Bump, (byte) 0);
  public static final ShaderUniform secondNormalUVTransform =
      new ShaderUniform("u_secondNormalUVTransform", ShininessTextureAttribute.Bump, (byte) 0);
  public static final ShaderUniform ambientTexture =
      new ShaderUniform("u_ambientTexture", TextureAttribute.Ambient, (byte) 0);
  public static final ShaderUniform ambientUVTransform =
      new ShaderUniform("u_ambientUVTransform", TextureAttribute.Ambient, (byte) 0);
  /**
   * Both alpha-mask uniforms use AlphaMaskAttribute.TYPE as their key.
   */
  public static final ShaderUniform alphaMask =
      new ShaderUniform("u_alphaMask", AlphaMaskAttribute.TYPE, (byte) 0);
  public static final ShaderUniform alphaMaskUVTransform =
      new ShaderUniform("u_alphaMaskUVTransform", AlphaMaskAttribute.TYPE, (byte) 0);

  /**
   * Color setters cast without a null check, so the combined attributes must hold a ColorAttribute
   * under ColorAttribute.Diffuse whenever this runs; a missing entry throws NullPointerException
   * when color is read.
   */
  public static final UniformSetter diffuseColorSetter =
      new BaseUniformSetter() {
        @Override
        public final void set(
            InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
          shader.set(inputID, ((ColorAttribute) combinedAttributes.get(ColorAttribute.Diffuse)).color);
        }
      };
  /**
   * The entry stored under CoefficientAttribute.diffuseCoeff must be a FloatAttribute, as the cast
   * requires; its single value is sent to the uniform as a float.
   */
  public static final UniformSetter diffuseCoeffSetter =
      new BaseUniformSetter() {
        @Override
        public final void set(
            InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
          shader.set(
              inputID,
              ((FloatAttribute) combinedAttributes.get(CoefficientAttribute.diffuseCoeff)).value);
        }
      };
  /**
   * bind returns the texture unit the texture was bound to, and that unit number, not the texture
   * itself, is what the sampler uniform receives.
   */
  public static final UniformSetter diffuseTextureBinder =
      new BaseUniformSetter() {
        @Override
        public final void set(
            InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
          final TextureAttribute attribute =
              (TextureAttribute) combinedAttributes.get(TextureAttribute.Diffuse);
          // Without a diffuse texture no shader.set call is made for this renderable.
          if (attribute != null) {
            shader.set(inputID, shader.context.textureBinder.bind(attribute.textureDescription));
          }
        }
      };
  /**
   * Sends the texture region as four floats in the order offsetU, offsetV, scaleU, scaleV; for
   * example, offset (0.25, 0) and scale (0.5, 1) send 0.25, 0, 0.5, 1.
   */
  public static final UniformSetter diffuseUVSetter =
      new BaseUniformSetter() {
        @Override
        public final void set(
            InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
          final TextureAttribute attribute =
              (TextureAttribute) combinedAttributes.get(TextureAttribute.Diffuse);
          if (attribute != null) {
            shader.set(
                inputID,
                attribute.offsetU,
                attribute.offsetV,
                attribute.scaleU,
                attribute.scaleV);
          }
        }
      };
  /**
   * Same contract as the diffuse color setter, for ColorAttribute.Emissive: the attribute must be
   * present or the read throws.
   */
  public static final UniformSetter emissiveColorSetter =
      new BaseUniformSetter() {
        @Override
        public final void set(
            InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
          shader.set(inputID, ((ColorAttribute) combinedAttributes.get(ColorAttribute.Emissive)).color);
        }
      };
  /**
   * Same bind-then-set pattern as the diffuse texture, reading TextureAttribute.Emissive and
   * skipping the write when it is absent.
   */
  public static final UniformSetter emissiveTextureBinder =
      new BaseUniformSetter() {
        @Override
        public final void set(
            InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
          final TextureAttribute attribute =
              (TextureAttribute) combinedAttributes.get(TextureAttribute.Emissive);
          if (attribute != null) {
            shader.set(inputID, shader.context.textureBinder.bind(attribute.textureDescription));
          }
        }
      };
  /**
   * Same four-float offset and scale order as the diffuse UV setter, taken from the emissive
   * texture attribute.
   */
  public static final UniformSetter emissiveUVSetter =
      new BaseUniformSetter() {
        @Override
        public final void set(
            InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
          final TextureAttribute attribute =
              (TextureAttribute) combinedAttributes.get(TextureAttribute.Emissive);
          if (attribute != null) {
            shader.set(
                inputID,
                attribute.offsetU,
                attribute.offsetV,
                attribute.scaleU,
                attribute.scaleV);
          }
        }
      };
  /**
   * Binds the TextureAttribute.Normal texture and passes the returned unit, or writes nothing when
   * no normal map is present.
   */
  public static final UniformSetter normalTextureBinder =
      new BaseUniformSetter() {
        @Override
        public final void set(
            InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
          final TextureAttribute attribute =
              (TextureAttribute) combinedAttributes.get(TextureAttribute.Normal);
          if (attribute != null) {
            shader.set(inputID, shader.context.textureBinder.bind(attribute.textureDescription));
          }
        }
      };

  /**
   * Offset and scale of the first normal map, in the same order as the other UV setters.
   */
  public static final UniformSetter normalUVSetter =
      new BaseUniformSetter() {
        @Override
        public final void set(
            InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
          final TextureAttribute attribute =
              (TextureAttribute) combinedAttributes.get(TextureAttribute.Normal);
          if (attribute != null) {
            shader.set(
                inputID,
                attribute.offsetU,
                attribute.offsetV,
                attribute.scaleU,
                attribute.scaleV);
          }
        }
      };
  /**
   * Reads textureDescription from the ShininessTextureAttribute stored under Bump and binds it
   * exactly like the stock texture attributes.
   */
  public static final UniformSetter secondNormalTextureBinder =
      new BaseUniformSetter() {
        @Override
        public final void set(
            InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
          final ShininessTextureAttribute attribute =
              (ShininessTextureAttribute) combinedAttributes.get(ShininessTextureAttribute.Bump);
          if (attribute != null) {
            shader.set(inputID, shader.context.textureBinder.bind(attribute.textureDescription));
          }
        }
      };

  /**
   * UV values come from the Bump attribute itself, so the second normal map can be tiled
   * separately from the first.
   */
  public static final UniformSetter secondNormalUVSetter =
      new BaseUniformSetter() {
        @Override
        public final void set(
            InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
          final ShininessTextureAttribute attribute =
              (ShininessTextureAttribute) combinedAttributes.get(ShininessTextureAttribute.Bump);
          if (attribute != null) {
            shader.set(
                inputID,
                attribute.offsetU,
                attribute.offsetV,
                attribute.scaleU,
                attribute.scaleV);
          }
        }
      };
  /**
   * Binds TextureAttribute.Ambient and passes the returned unit; absent attribute means no write.
   */
  public static final UniformSetter ambientTextureBinder =
      new BaseUniformSetter() {
        @Override
        public final void set(
            InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
          final TextureAttribute attribute =
              (TextureAttribute) combinedAttributes.get(TextureAttribute.Ambient);
          if (attribute != null) {
            shader.set(inputID, shader.context.textureBinder.bind(attribute.textureDescription));
          }
        }
      };

  /**
   * Ambient texture offset and scale, sent as offsetU, offsetV, scaleU, scaleV.
   */
  public static final UniformSetter ambientUVSetter =
      new BaseUniformSetter() {
        @Override
        public final void set(
            InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
          final TextureAttribute attribute =
              (TextureAttribute) combinedAttributes.get(TextureAttribute.Ambient);
          if (attribute != null) {
            shader.set(
                inputID,
                attribute.offsetU,
                attribute.offsetV,
                attribute.scaleU,
                attribute.scaleV);
          }
        }
      };
  /**
   * Unlike the other binders, this one passes the attribute's texture field to bind instead of a
   * textureDescription. The null check still skips the write when no alpha mask is present.
   */
  public static final UniformSetter alphaMaskTextureBinder =
      new BaseUniformSetter() {
        @Override
        public final void set(
            InnerBaseShader shader, int inputID, Renderable renderable, Attributes attributes) {
          final AlphaMaskAttribute alphaMaskAttribute =
              (AlphaMaskAttribute) attributes.get(AlphaMaskAttribute.TYPE);
          if (alphaMaskAttribute != null) {
            shader.set(inputID, shader.context.textureBinder.bind(alphaMaskAttribute.texture));
          }
        }
      };
  /**
   * Offset and scale come from the AlphaMaskAttribute itself, in the same four-float order as the
   * texture UV setters.
   */
  public static final UniformSetter alphaMaskUVSetter =
      new BaseUniformSetter() {
        @Override
        public final void set(
            InnerBaseShader shader, int inputID, Renderable renderable, Attributes attributes) {
          final AlphaMaskAttribute alphaMaskAttribute =
              (AlphaMaskAttribute) attributes.get(AlphaMaskAttribute.TYPE);
          if (alphaMaskAttribute != null) {
            shader.set(
                inputID,
                alphaMaskAttribute.offsetU,
                alphaMaskAttribute.offsetV,
                alphaMaskAttribute.scaleU,
                alphaMaskAttribute.scaleV);
          }
        }
      };
}
