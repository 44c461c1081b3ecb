/*
 * Holds, as one Java string, the GLSL vertex stage of a per-vertex lighting shader. For each
 * vertex it computes the world-space position and normal, a cheap fixed top-down light term and,
 * optionally, a viewing-angle factor, and hands the light and angle values to the fragment stage
 * in v_lightColor. Which attributes, uniforms, varyings and branches exist depends on preprocessor
 * symbols such as diffuseTextureFlag or reflectionTextureFlag, so the caller must put matching
 * #define lines in front of the text before compiling it. The texture-coordinate statements are
 * spliced into main from ShaderChunks, so editing those chunks changes this shader as well.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.sources.model.vertex;

import com.talrerel.osmose.visualization.gdxengine.render.shader.glsl.ShaderChunks;

/**
 * A fragment shader linked with this source must declare each varying it reads with the same name
 * and type. In particular, v_lightColor is a vec4: its rgb carries the light and its alpha carries
 * either the Fresnel factor or 0.0. The position, normal, tangent-frame and UV varyings are filled
 * here under the same flags that declare them.
 */
public final class PerVertexLightingVertexShader {
	/**
	 * The light term maps the dot product of the world normal with +Y from [-1,1] onto
	 * [0.375,0.875] for unit normals. An up-facing normal gives (1+2.5)*0.25 = 0.875, a sideways
	 * one 0.625 and a downward one 0.375. Because v_normal is not normalized before this dot
	 * product, any scale carried by u_normalMatrix changes the result. The emissive colour is
	 * added afterwards, and max clamps only the low end, so sums above 1.0 pass through. Alpha
	 * starts at 0.0 and is replaced only under reflectionTextureFlag by the clamped cosine toward
	 * u_cameraPosition. With HBMModelFlag and shininessFlag that cosine is scaled by 1 -
	 * u_shininess, so 0.8 with shininess 0.5 becomes 0.4.
	 */
	public static final String source = "#ifdef GL_ES                                                                       \n"
			+ "    precision highp float;                                                         \n"
			+ "#endif                                                                             \n"
			+ ""
			+ "attribute vec3 a_position;                                                         \n"
			+ "attribute vec3 a_normal;                                                           \n"
			+ "#if defined(tangentFlag) && defined(binormalFlag)                                  \n"
			+ "    attribute vec3 a_tangent;                                                      \n"
			+ "    attribute vec3 a_binormal;                                                     \n"
			+ "#endif                                                                             \n"

			+ "attribute vec2 a_texCoord0;                                                        \n"
			+ "attribute vec2 a_texCoord1;                                                        \n"
			+ "attribute vec2 a_texCoord2;                                                        \n"
			+ "attribute vec2 a_texCoord3;                                                        \n"
			+ "attribute vec2 a_texCoord4;                                                        \n"
			+ "attribute vec2 a_texCoord5;                                                        \n"
			+ "attribute vec2 a_texCoord6;                                                        \n"
			+ "attribute vec2 a_texCoord7;                                                        \n"
			+ "attribute vec2 a_texCoord8;                                                        \n"
			+ "attribute vec2 a_texCoord9;                                                        \n"


			+ "uniform mat4 u_worldTrans;                                                         \n"
			+ "uniform mat4 u_projViewTrans;                                                      \n"
			+ "uniform mat4 u_viewTrans;                                                          \n"
			+ "uniform mat4 u_viewWorldTrans;                                                     \n"
			+ "uniform mat3 u_normalMatrix;                                                       \n"


			+ "#ifdef emissiveColorFlag                                                           \n"
			+ "    uniform vec4 u_emissiveColor;                                                  \n"
			+ "#endif                                                                             \n"
			+ "#ifdef specularColorFlag                                                           \n"
			+ "    uniform vec4 u_specularColor;                                                  \n"
			+ "#endif                                                                             \n"
			+ "#ifdef shininessFlag                                                               \n"
			+ "    uniform float u_shininess;                                                     \n"
			+ "#endif                                                                             \n"

			+ "uniform vec4 u_cameraPosition;          \n"
			+ "uniform vec3 u_cameraDirection;        \n"
			+ "uniform vec3 u_cameraUp;                      \n"
			+ "uniform vec3 u_cameraRight;                \n"

			+ "#ifdef diffuseTextureFlag                                                          \n"
			+ "    uniform vec4 u_diffuseUVTransform;                                             \n"
			+ "#endif                                                                             \n"
			+ "#ifdef specularTextureFlag                                                         \n"
			+ "    uniform vec4 u_specularUVTransform;                                            \n"
			+ "#endif                                                                             \n"
			+ "#ifdef normalTextureFlag                                                           \n"
			+ "    uniform vec4 u_normalUVTransform;                                              \n"
			+ "#endif                                                                             \n"
			+ "#ifdef bumpTextureFlag                                                     \n"
			+ "    uniform vec4 u_secondNormalUVTransform;                                \n"
			+ "#endif                                                                     \n"
			+ "#ifdef alphaMaskFlag                                                               \n"
			+ "    uniform vec4 u_alphaMaskUVTransform;                                           \n"
			+ "#endif                                                                             \n"


			+ "varying vec3 v_position;                      \n"
			+ "varying vec3 v_normal;                          \n"
			+ "#ifdef tangentFlag                                                                 \n"
			+ "    varying vec3 v_tangent;                                                        \n"
			+ "#endif                                                                             \n"
			+ "#ifdef binormalFlag                                                                \n"
			+ "    varying vec3 v_binormal;                                                       \n"
			+ "#endif                                                                             \n"


			+ "varying vec4 v_lightColor;                                                 \n"


			+ "#ifdef diffuseTextureFlag                                                          \n"
			+ "    varying vec2 v_diffuseUV;                                                      \n"
			+ "#endif                                                                             \n"
			+ "#ifdef specularTextureFlag                                                         \n"
			+ "    varying vec2 v_specularUV;                                                     \n"
			+ "#endif                                                                             \n"
			+ "#ifdef normalTextureFlag                                                           \n"
			+ "    varying vec2 v_normalUV;                                                       \n"
			+ "#endif                                                                             \n"
			+ "#ifdef bumpTextureFlag                                                     \n"
			+ "    varying vec2 v_secondNormalUV;                                                 \n"
			+ "#endif                                                                             \n"
			+ "#ifdef ambientTextureFlag                                                          \n"
			+ "    varying vec2 v_ambientUV;                                                      \n"
			+ "#endif                                                                             \n"
			+ "#ifdef alphaMaskFlag                                                               \n"
			+ "    varying vec2 v_alphaMaskUV;                                                    \n"
			+ "#endif                                                                             \n"

			+ "void main(){                                                               \n"
			+ ShaderChunks.texCoordPreamble

			+ ShaderChunks.diffuseUvCode

			+ ShaderChunks.specularUvCode

			+ ShaderChunks.normalUvCode

			+ ShaderChunks.bumpUvCode

			+ ShaderChunks.ambientUvCode

			+ ShaderChunks.alphaMaskUvCode

			+ "    vec4 worldPos = u_worldTrans * vec4(a_position, 1.0);                  \n"
			+ "    v_position = worldPos.xyz;                                             \n"
			+ "    v_normal = u_normalMatrix * a_normal;                                  \n"
			+ "    #if defined(tangentFlag) && defined(binormalFlag)                      \n"
			+ "        v_tangent = u_normalMatrix * a_tangent;                            \n"
			+ "        v_binormal = u_normalMatrix * a_binormal;                          \n"
			+ "    #endif                                                                 \n"
			+ "    float light = (dot(v_normal, vec3(0.0, 1.0, 0.0)) + 2.5) * 0.25;       \n"
			+ "    vec3 lightColor = vec3(light, light, light);                           \n"
			+ "    #ifdef emissiveColorFlag                                               \n"
			+ "        lightColor += u_emissiveColor.xyz;                                 \n"
			+ "    #endif                                                                 \n"
			+ "    v_lightColor.rgb = max(lightColor, 0.0);                               \n"
			+ "    v_lightColor.a = 0.0;                                                  \n"
			+ "    #ifdef reflectionTextureFlag                                           \n"
			+ "        vec3 camDir = normalize(u_cameraPosition.xyz - worldPos.xyz);      \n"
			+ "        float fresnel = max(0.0, dot(camDir, v_normal));                   \n"
			+ "        #if defined(HBMModelFlag) && defined(shininessFlag)                \n"
			+ "            fresnel *= (1.0 - u_shininess);                                \n"
			+ "        #endif                                                             \n"
			+ "        v_lightColor.a = fresnel;                                          \n"
			+ "    #endif                                                                 \n"
			+ "    gl_Position = u_projViewTrans * worldPos;                              \n"
			+ "}                                                                          \n";
}
