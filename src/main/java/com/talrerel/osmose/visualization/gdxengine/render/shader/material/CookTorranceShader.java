/*
 * Builds the GLSL define prefix and uniform set for renderables whose material is tagged with the
 * Cook-Torrance shade type. The factory creates the shader, canRender admits it only for that
 * shade type, and initialize registers the specular uniform set after base setup. buildDefines
 * turns the lighting counts, bone count and material attributes into #define lines and appends
 * them after the base defines. The flags cover diffuse, specular, reflection and emissive colors,
 * shininess, alpha testing and both the diffuse and specular coefficients.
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
import com.talrerel.engine.core.assets.loader.spec.Material2;
import com.talrerel.scene.attribute.AlphaMaskAttribute;
import com.talrerel.engine.shading.ShadeTypeAttribute;
import com.talrerel.osmose.visualization.gdxengine.attributes.CoefficientAttribute;
import com.talrerel.osmose.visualization.gdxengine.attributes.ShininessTextureAttribute;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.UniformLocations;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.config.ResolutionShader;
import com.talrerel.osmose.visualization.gdxengine.render.shader.uniforms.SpecularUniforms;

/**
 * Shader for materials using the Cook-Torrance shading model.
 */
public final class CookTorranceShader
	extends BaseShader {

	/**
	 * Specular uniform helper; it stays null until initialize assigns it.
	 */
	private SpecularUniforms uniforms2;

	/**
	 * Creates a new CookTorranceShader for the given renderable and configuration.
	 * @param renderable
	 *            the Renderable to use for this CookTorranceShader
	 * @param config
	 *            a config Object to select a variation
	 */
	public CookTorranceShader(
		final Renderable renderable,
		final ResolutionShader config
	) {
		super(renderable, config);
	}

	@Override
	public void initialize(final Renderable renderable, final ResolutionShader config, final ShaderProgram prog) {
		super.initialize(renderable, config, prog);
		// Built only after super.initialize has run, with this shader passed in; registerUniforms
		// then registers the specular uniform set on it.
		uniforms2 = new SpecularUniforms(this);
		uniforms2.registerUniforms();
	}

	@Override
	public String buildDefines(final Renderable renderable, final ResolutionShader config) {
		final Attributes attributes = combineAttributes(renderable);
		final StringBuilder prefix = new StringBuilder("");
		final long mask = renderable.meshPart.mesh.getVertexAttributes().getMask();

		// The exact-class test lets only UniformLocations itself, not a subclass, produce the
		// lighting and bone defines; any other config yields only the per-attribute flags below.
		if (config.getClass() == UniformLocations.class) {
			final UniformLocations config2 = (UniformLocations) config;
			// Lighting defines need normal data, or the tangent/binormal pair as tested by
			// hasFlag, plus an attached environment; with handle counts 2, 1 and 0 this writes
			// numDirectionalLights 2, numPointLights 1 and numSpotLights 0.
			if ((hasFlag(mask, Usage.Normal) || hasFlag(mask, Usage.Tangent | Usage.BiNormal)) && renderable.environment != null) {
				if (config.getClass() == UniformLocations.class) {
					prefix.append("#define lightingFlag\n");
					prefix.append("#define ambientCubemapFlag\n");
					prefix.append("#define numDirectionalLights ").append(String.valueOf(config2.firstHandle)).append("\n");
					prefix.append("#define numPointLights ").append(String.valueOf(config2.secondHandle)).append("\n");
					prefix.append("#define numSpotLights ").append(String.valueOf(config2.thirdHandle)).append("\n");
					if (attributes.has(ColorAttribute.Fog)) {
						prefix.append("#define fogFlag\n");
					}
				}
			}
			// Written only when the renderable has a bones array and the configured count is
			// positive, so a count of 0 leaves numBones undefined.
			if (renderable.bones != null && config2.fourthHandle > 0) {
				prefix.append("#define numBones ").append(String.valueOf(config2.fourthHandle)).append("\n");
			}
		}

		for (final Attribute attribute : attributes) {
			if (attribute.type == BlendingAttribute.Type) {
				prefix.append("#define blendedFlag\n");
			}
			// Each texture attribute yields a flag named by its alias and a texcoord define
			// carrying its UV index; an alias of foo with uvIndex 1 gives fooFlag and
			// fooTexCoord1.
			if (TextureAttribute.is(attribute.type)) {
				prefix.append("#define ").append(((ShininessTextureAttribute) attribute).alias).append("Flag\n");
				prefix
					.append("#define ")
					.append(((ShininessTextureAttribute) attribute).alias)
					.append("TexCoord")
					.append(String.valueOf(((TextureAttribute) attribute).uvIndex))
					.append("\n");
			}
			if (attribute.type == AlphaMaskAttribute.TYPE) {
				prefix.append("#define alphaMaskFlag\n");
				prefix.append("#define alphaMaskTexCoord").append(String.valueOf(((AlphaMaskAttribute) attribute).texCoordIndex)).append("\n");
			}
			if (attribute.type == ColorAttribute.Diffuse) {
				prefix.append("#define diffuseColorFlag\n");
			}
			if (attribute.type == ColorAttribute.Specular) {
				prefix.append("#define specularColorFlag\n");
			}
			if (attribute.type == ColorAttribute.Reflection) {
				prefix.append("#define reflectionColorFlag\n");
			}
			if (attribute.type == ColorAttribute.Emissive) {
				prefix.append("#define emissiveColorFlag\n");
			}
			if (attribute.type == FloatAttribute.AlphaTest) {
				prefix.append("#define alphaTestFlag\n");
			}
			if (attribute.type == FloatAttribute.Shininess) {
				prefix.append("#define shininessFlag\n");
			}
			// Unlike the Lambert variant, this shader emits both the diffuse and the specular
			// coefficient flags.
			if (attribute.type == CoefficientAttribute.diffuseCoeff) {
				prefix.append("#define diffuseCoeffFlag\n");
			}
			if (attribute.type == CoefficientAttribute.specularCoeff) {
				prefix.append("#define specularCoeffFlag\n");
			}
		}
		// Base defines come first, so every flag built here follows them in the final prefix.
		return super.buildDefines(renderable, config) + prefix.toString();
	}

	@Override
	public boolean canRender(final Renderable instance) {
		// A missing shade type means false, so untagged materials never reach this shader, and
		// super.canRender is consulted only once the type is COOKTORRANCE.
		final ShadeTypeAttribute shadeTypeAttribute = (ShadeTypeAttribute) instance.material.get(ShadeTypeAttribute.TYPE);
		return shadeTypeAttribute != null && shadeTypeAttribute.shadeType == Material2.MaterialType.COOKTORRANCE && super.canRender(instance);
	}

	/**
	 * Creates CookTorranceShader instances.
	 */
	public static final class Factory
		implements MaterialShaderProvider.Factory {

		@Override
		public BaseShader create(final Renderable renderable, final ResolutionShader config) {
			// Each call builds a new shader for the given renderable and config.
			return new CookTorranceShader(renderable, config);
		}
	}

}
