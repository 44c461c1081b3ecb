/*
 * Phong variant of the material shader. It registers specular uniforms after the base uniforms and
 * appends preprocessor defines for lighting, bones and each material attribute after the base
 * defines. canRender first requires a PHONG shade type and then defers to BaseShader's mask and
 * flag matching. The nested Factory is what MaterialShaderProvider calls to build it.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.material;

import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.StringBuilder;
import com.talrerel.scene.attribute.AlphaMaskAttribute;
import com.talrerel.engine.core.assets.loader.spec.Material2;
import com.talrerel.engine.shading.ShadeTypeAttribute;
import com.talrerel.osmose.visualization.gdxengine.attributes.CoefficientAttribute;
import com.talrerel.osmose.visualization.gdxengine.attributes.ShininessTextureAttribute;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.UniformLocations;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.config.ResolutionShader;
import com.talrerel.osmose.visualization.gdxengine.render.shader.uniforms.SpecularUniforms;

public final class PhongShader extends BaseShader {

  /**
   * Null until initialize creates it.
   */
  private SpecularUniforms helper;

  public PhongShader(Renderable renderable, ResolutionShader config) {
    super(renderable, config);
  }

  @Override
  public final void initialize(
      Renderable renderable, ResolutionShader config, ShaderProgram program) {
    super.initialize(renderable, config, program);
    // Created after super.initialize, so its uniforms are registered after u_alphaTest and
    // u_opacity.
    this.helper = new SpecularUniforms(this);
    this.helper.registerUniforms();
  }

  @Override
  public final String buildDefines(Renderable renderable, ResolutionShader config) {
    Attributes combinedAttributes = combineAttributes(renderable);
    StringBuilder prefix = new StringBuilder("");

    // Vertex attribute mask of the mesh, used only to decide whether lighting defines are emitted.
    long attributesMask = renderable.meshPart.mesh.getVertexAttributes().getMask();
    // Light and bone defines are emitted only when config is exactly UniformLocations, not a
    // subclass; otherwise the program is built without lighting.
    if (config.getClass() == UniformLocations.class) {
      UniformLocations locations = (UniformLocations) config;

      // Lighting needs normals, or the tangent and binormal pair as tested by hasFlag, plus an
      // environment. The three light counts come from firstHandle, secondHandle and thirdHandle.
      if ((hasFlag(attributesMask, Usage.Normal))
          || (hasFlag(attributesMask, Usage.Tangent | Usage.BiNormal))) {
        if (renderable.environment != null) {
          if (config.getClass() == UniformLocations.class) {
            prefix.append("#define lightingFlag\n");
            prefix.append("#define ambientCubemapFlag\n");
            prefix.append("#define numDirectionalLights ").append(locations.firstHandle).append("\n");
            prefix.append("#define numPointLights ").append(locations.secondHandle).append("\n");
            prefix.append("#define numSpotLights ").append(locations.thirdHandle).append("\n");

            if (combinedAttributes.has(ColorAttribute.Fog)) {
              prefix.append("#define fogFlag\n");
            }
          }
        }
      }

      // Bones are defined only when the renderable has bones and fourthHandle is positive; a
      // fourthHandle of 12 gives "#define numBones 12".
      if (renderable.bones != null && locations.fourthHandle > 0) {
        prefix.append("#define numBones ").append(locations.fourthHandle).append("\n");
      }
    }

    for (Attribute a : combinedAttributes) {
      if (a.type == BlendingAttribute.Type) {
        prefix.append("#define blendedFlag\n");
      }

      // Every texture attribute is cast to ShininessTextureAttribute, so a plain TextureAttribute
      // throws ClassCastException here. Example: an alias of diffuseTexture on uvIndex 1 yields
      // diffuseTextureFlag and diffuseTextureTexCoord1.
      if (TextureAttribute.is(a.type)) {
        ShininessTextureAttribute aShin = (ShininessTextureAttribute) a;
        prefix.append("#define ").append(aShin.alias).append("Flag\n");
        prefix.append("#define ").append(aShin.alias).append("TexCoord").append(((TextureAttribute) a).uvIndex).append("\n");
      }

      // The texture coordinate index becomes part of the define name, as in alphaMaskTexCoord0.
      if (a.type == AlphaMaskAttribute.TYPE) {
        prefix.append("#define alphaMaskFlag\n");
        prefix.append("#define alphaMaskTexCoord").append(((AlphaMaskAttribute) a).texCoordIndex).append("\n");
      }

      if (a.type == ColorAttribute.Diffuse) {
        prefix.append("#define diffuseColorFlag\n");
      }

      if (a.type == ColorAttribute.Specular) {
        prefix.append("#define specularColorFlag\n");
      }

      if (a.type == ColorAttribute.Reflection) {
        prefix.append("#define reflectionColorFlag\n");
      }

      if (a.type == ColorAttribute.Emissive) {
        prefix.append("#define emissiveColorFlag\n");
      }

      if (a.type == FloatAttribute.AlphaTest) {
        prefix.append("#define alphaTestFlag\n");
      }

      if (a.type == FloatAttribute.Shininess) {
        prefix.append("#define shininessFlag\n");
      }

      // Coefficient attributes get their own flags alongside the libGDX color and float
      // attributes.
      if (a.type == CoefficientAttribute.diffuseCoeff) {
        prefix.append("#define diffuseCoeffFlag\n");
      }

      if (a.type == CoefficientAttribute.specularCoeff) {
        prefix.append("#define specularCoeffFlag\n");
      }
    }

    // Base defines come first, so the flags from BaseShader and MeshShader come before these.
    return super.buildDefines(renderable, config) + prefix.toString();
  }

  @Override
  public final boolean canRender(Renderable renderable) {
    ShadeTypeAttribute shadeTypeAttribute =
        (ShadeTypeAttribute) renderable.material.get(ShadeTypeAttribute.TYPE);
    // The shade type test runs first and short-circuits, so BaseShader's mask comparison runs only
    // for Phong materials.
    return (shadeTypeAttribute != null && shadeTypeAttribute.shadeType == Material2.MaterialType.PHONG)
        && super.canRender(renderable);
  }

  /**
   * Registered under PHONG in MaterialShaderProvider.
   */
  public static final class Factory implements MaterialShaderProvider.Factory {
    @Override
    public final BaseShader create(Renderable renderable, ResolutionShader quality) {
      return new PhongShader(renderable, quality);
    }
  }
}
