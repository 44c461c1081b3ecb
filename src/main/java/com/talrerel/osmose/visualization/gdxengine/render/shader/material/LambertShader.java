/*
 * Selects and configures the shader variant for materials tagged with the Lambert shade type.
 * canRender admits only those materials, and initialize registers the base uniform set after base
 * setup. buildDefines writes lighting counts, a bone count and a reduced set of material flags
 * after the base defines. Specular, reflection and shininess attributes produce no define here;
 * diffuse, emissive, alpha test, blending, alpha mask, texture and diffuse coefficient attributes
 * do.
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
import com.talrerel.osmose.visualization.gdxengine.render.shader.uniforms.BaseUniforms;

/**
 * Shader for materials using the Lambert shading model.
 */
public final class LambertShader
	extends BaseShader {

	/**
	 * Base uniform helper; it is assigned in initialize and is null before that.
	 */
	private BaseUniforms uniforms4;

	/**
	 * Creates a new LambertShader for the given renderable and configuration.
	 * @param renderable
	 *            the Renderable to use for this LambertShader
	 * @param config
	 *            a config Object to select a variation
	 */
	public LambertShader(
		final Renderable renderable,
		final ResolutionShader config
	) {
		super(renderable, config);
	}

	@Override
	public void initialize(final Renderable renderable, final ResolutionShader config, final ShaderProgram prog) {
		super.initialize(renderable, config, prog);
		// Uses BaseUniforms rather than a specular set, and builds it only after base
		// initialization has run.
		uniforms4 = new BaseUniforms(this);
		uniforms4.registerUniforms();
	}

	@Override
	public String buildDefines(final Renderable renderable, final ResolutionShader config) {
		final Attributes attributes = combineAttributes(renderable);
		final StringBuilder prefix = new StringBuilder("");
		final long mask = renderable.meshPart.mesh.getVertexAttributes().getMask();

		// Only a config whose class is exactly UniformLocations adds the lighting and bone
		// defines.
		if (config.getClass() == UniformLocations.class) {
			final UniformLocations config2 = (UniformLocations) config;
			// Needs normal data, or the tangent/binormal pair as checked by hasFlag, plus an
			// environment; handles 1, 3 and 0 yield one directional, three point and no spot
			// lights.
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
			// Writes numBones only for a non-null bones array and a positive count.
			if (renderable.bones != null && config2.fourthHandle > 0) {
				prefix.append("#define numBones ").append(String.valueOf(config2.fourthHandle)).append("\n");
			}
		}

		for (final Attribute attribute : attributes) {
			if (attribute.type == BlendingAttribute.Type) {
				prefix.append("#define blendedFlag\n");
			}
			// An alias of foo with uvIndex 1 produces fooFlag and fooTexCoord1.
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
			// Diffuse and emissive are the only color flags here, so a specular or reflection
			// color on the material is skipped.
			if (attribute.type == ColorAttribute.Diffuse) {
				prefix.append("#define diffuseColorFlag\n");
			}
			if (attribute.type == ColorAttribute.Emissive) {
				prefix.append("#define emissiveColorFlag\n");
			}
			if (attribute.type == FloatAttribute.AlphaTest) {
				prefix.append("#define alphaTestFlag\n");
			}
			// Only the diffuse coefficient is flagged; a specular coefficient adds nothing.
			if (attribute.type == CoefficientAttribute.diffuseCoeff) {
				prefix.append("#define diffuseCoeffFlag\n");
			}
		}
		// The flags built here are appended after the base defines.
		return super.buildDefines(renderable, config) + prefix.toString();
	}

	@Override
	public boolean canRender(final Renderable instance) {
		final ShadeTypeAttribute shadeTypeAttribute = (ShadeTypeAttribute) instance.material.get(ShadeTypeAttribute.TYPE);
		// Requires an explicit LAMBERT shade type; a missing attribute returns false before
		// super.canRender is reached.
		return shadeTypeAttribute != null && shadeTypeAttribute.shadeType == Material2.MaterialType.LAMBERT && super.canRender(instance);
	}

	/**
	 * Creates LambertShader instances.
	 */
	public static final class Factory
		implements MaterialShaderProvider.Factory {

		@Override
		public BaseShader create(final Renderable renderable, final ResolutionShader config) {
			// Each call builds a new LambertShader for the given renderable and config.
			return new LambertShader(renderable, config);
		}
	}

}
