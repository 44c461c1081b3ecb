/*
 * Serves renderables whose material has no shade type or the DEFAULT one, so it takes the untagged
 * materials that the Lambert and Cook-Torrance shaders refuse. initialize registers each material
 * uniform itself, pairing a uniform name with its setter: colors, coefficients, textures with
 * their UV transforms, opacity, alpha mask and reflection. buildDefines derives lighting counts, a
 * bone count and per-attribute flags, and appends them after the base defines. canRender decides
 * which renderables arrive here, and the nested factory constructs instances.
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
import com.talrerel.osmose.visualization.gdxengine.attributes.ShininessTextureAttribute;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.UniformLocations;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.config.ResolutionShader;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.uniform.DefaultUniforms;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.uniform.UniformNames;

/**
 * Shader for materials without a shade type or with the default shading model.
 */
public final class DefaultShader
	extends BaseShader {
	/**
	 * Holds the result of every uniform registration; it is null until initialize fills all of its
	 * fields in one pass.
	 */
	private DefaultUniforms uniforms3;

	public DefaultShader(final Renderable renderable, final ResolutionShader config) {
		super(renderable, config);
	}

	@Override
	public void initialize(final Renderable renderable, final ResolutionShader config, final ShaderProgram prog) {
		super.initialize(renderable, config, prog);

		// Unlike the other material shaders, which call registerUniforms on their helper, this
		// shader fills each field of the helper itself once base initialization has run.
		uniforms3 = new DefaultUniforms(this);

		// Each register call pairs a uniform name with its setter and stores the result in the
		// matching field; every texture uniform is followed by the uniform for its UV transform.
		uniforms3.diffuseColor = uniforms3.shader.register(UniformNames.diffuseColorUniform, UniformNames.diffuseColorSetter);
		uniforms3.diffuseCoeff = uniforms3.shader.register(UniformNames.diffuseCoeffUniform, UniformNames.diffuseCoeffSetter);
		uniforms3.diffuseTexture = uniforms3.shader.register(UniformNames.diffuseTextureUniform, UniformNames.diffuseTextureSetter);
		uniforms3.diffuseUVTransform = uniforms3.shader.register(UniformNames.diffuseUVTransformUniform, UniformNames.diffuseUVTransformSetter);

		uniforms3.emissiveColor = uniforms3.shader.register(UniformNames.emissiveColorUniform, UniformNames.emissiveColorSetter);
		uniforms3.emissiveTexture = uniforms3.shader.register(UniformNames.emissiveTextureUniform, UniformNames.emissiveTextureSetter);
		uniforms3.emissiveUVTransform = uniforms3.shader.register(UniformNames.emissiveUVTransformUniform, UniformNames.emissiveUVTransformSetter);

		uniforms3.normalTexture = uniforms3.shader.register(UniformNames.normalTextureUniform, UniformNames.normalTextureSetter);
		uniforms3.normalUVTransform = uniforms3.shader.register(UniformNames.normalUVTransformUniform, UniformNames.normalUVTransformSetter);

		uniforms3.secondNormalTexture = uniforms3.shader.register(UniformNames.secondNormalTextureUniform, UniformNames.secondNormalTextureSetter);
		uniforms3.secondNormalUVTransform = uniforms3.shader.register(UniformNames.secondNormalUVTransformUniform, UniformNames.secondNormalUVTransformSetter);

		uniforms3.ambientTexture = uniforms3.shader.register(UniformNames.ambientTextureUniform, UniformNames.ambientTextureSetter);
		uniforms3.ambientUVTransform = uniforms3.shader.register(UniformNames.ambientUVTransformUniform, UniformNames.ambientUVTransformSetter);

		uniforms3.alphaMask = uniforms3.shader.register(UniformNames.alphaMaskUniform, UniformNames.alphaMaskSetter);
		uniforms3.alphaMaskUVTransform = uniforms3.shader.register(UniformNames.alphaMaskUVTransformUniform, UniformNames.alphaMaskUVTransformSetter);

		uniforms3.opacity = uniforms3.shader.register(UniformNames.opacityUniform, UniformNames.opacitySetter);

		uniforms3.specularColor = uniforms3.shader.register(UniformNames.specularColorUniform, UniformNames.specularColorSetter);
		uniforms3.specularCoeff = uniforms3.shader.register(UniformNames.specularCoeffUniform, UniformNames.specularCoeffSetter);
		uniforms3.specularTexture = uniforms3.shader.register(UniformNames.specularTextureUniform, UniformNames.specularTextureSetter);
		uniforms3.specularUVTransform = uniforms3.shader.register(UniformNames.specularUVTransformUniform, UniformNames.specularUVTransformSetter);

		// Reflection is registered as a color only, with no texture or UV transform.
		uniforms3.reflectionColor = uniforms3.shader.register(UniformNames.reflectionColorUniform, UniformNames.reflectionColorSetter);
	}

	@Override
	public String buildDefines(final Renderable renderable, final ResolutionShader config) {
		final Attributes attributes = combineAttributes(renderable);
		final StringBuilder prefix = new StringBuilder("");
		final long mask = renderable.meshPart.mesh.getVertexAttributes().getMask();

		// The exact-class test means a subclass of UniformLocations gets no lighting or bone
		// defines, only the per-attribute flags below.
		if (config.getClass() == UniformLocations.class) {
			final UniformLocations config2 = (UniformLocations) config;
			// Lighting needs normal data, or the tangent/binormal pair as checked by hasFlag, and
			// a non-null environment; with handles 4, 0 and 1 this writes numDirectionalLights 4,
			// numPointLights 0 and numSpotLights 1.
			if ((hasFlag(mask, Usage.Normal) || hasFlag(mask, Usage.Tangent | Usage.BiNormal)) && renderable.environment != null) {

				if (config.getClass() == UniformLocations.class) {
					prefix.append("#define lightingFlag\n");
					prefix.append("#define ambientCubemapFlag\n");
					prefix.append("#define numDirectionalLights ").append(String.valueOf(config2.firstHandle)).append("\n");
					prefix.append("#define numPointLights ").append(String.valueOf(config2.secondHandle)).append("\n");
					prefix.append("#define numSpotLights ").append(String.valueOf(config2.thirdHandle)).append("\n");
					// Fog is flagged only inside the lighting branch, so a fog color on an unlit
					// mesh adds no define.
					if (attributes.has(ColorAttribute.Fog)) {
						prefix.append("#define fogFlag\n");
					}
				}
			}
			// A bones array with a configured count of 12 gives numBones 12; a null array or a
			// count of 0 or less writes nothing.
			if (renderable.bones != null && config2.fourthHandle > 0) {
				prefix.append("#define numBones ").append(String.valueOf(config2.fourthHandle)).append("\n");
			}
		}

		for (final Attribute attribute : attributes) {
			if (attribute.type == BlendingAttribute.Type) {
				prefix.append("#define blendedFlag\n");
			}
			// Each texture attribute adds its alias flag and a texcoord define from uvIndex; an
			// alias of foo with uvIndex 0 gives fooFlag and fooTexCoord0.
			if (TextureAttribute.is(attribute.type)) {
				prefix.append("#define ").append(((ShininessTextureAttribute) attribute).alias).append("Flag\n");
				prefix
					.append("#define ")
					.append(((ShininessTextureAttribute) attribute).alias)
					.append("TexCoord")
					.append(String.valueOf(((TextureAttribute) attribute).uvIndex))
					.append("\n");
			}
			// The alpha mask takes its own texCoordIndex rather than a uvIndex; an index of 2
			// produces alphaMaskTexCoord2.
			if (attribute.type == AlphaMaskAttribute.TYPE) {
				prefix.append("#define alphaMaskFlag\n");
				prefix.append("#define alphaMaskTexCoord").append(String.valueOf(((AlphaMaskAttribute) attribute).texCoordIndex)).append("\n");
			}
			// This shader flags diffuse, specular, emissive and reflection colors plus shininess
			// and alpha test; it writes no coefficient flags.
			if (attribute.type == ColorAttribute.Diffuse) {
				prefix.append("#define diffuseColorFlag\n");
			}
			if (attribute.type == ColorAttribute.Specular) {
				prefix.append("#define specularColorFlag\n");
			}
			if (attribute.type == ColorAttribute.Emissive) {
				prefix.append("#define emissiveColorFlag\n");
			}
			if (attribute.type == ColorAttribute.Reflection) {
				prefix.append("#define reflectionColorFlag\n");
			}
			if (attribute.type == FloatAttribute.Shininess) {
				prefix.append("#define shininessFlag\n");
			}
			if (attribute.type == FloatAttribute.AlphaTest) {
				prefix.append("#define alphaTestFlag\n");
			}
		}
		// Base defines precede the flags built here in the returned prefix.
		return super.buildDefines(renderable, config) + prefix.toString();
	}

	@Override
	public boolean canRender(final Renderable instance) {
		final ShadeTypeAttribute shadeTypeAttribute = (ShadeTypeAttribute) instance.material.get(ShadeTypeAttribute.TYPE);
		// A material without a ShadeTypeAttribute is accepted, but super.canRender still has the
		// final say.
		return (shadeTypeAttribute == null || shadeTypeAttribute.shadeType == Material2.MaterialType.DEFAULT) && super.canRender(instance);
	}

	/**
	 * Creates DefaultShader instances.
	 */
	public static final class Factory
		implements MaterialShaderProvider.Factory {

		@Override
		public BaseShader create(final Renderable renderable, final ResolutionShader config) {
			// Each call builds a new DefaultShader for the given renderable and config.
			return new DefaultShader(renderable, config);
		}
	}
}
