/*
 * Holds the GLSL vertex stage of a reflective model shader as one Java string. Each vertex is
 * moved to world and clip space and lit by the same fixed top-down term, using a normalized
 * normal. When reflectionTextureFlag is defined, it also gets sphere-map coordinates and a Fresnel
 * weight. Unlike the per-vertex variant, it passes on no position, normal, tangent or normal-map
 * UVs. Everything the fragment stage receives therefore arrives through v_lightColor, v_sphereMap,
 * v_fresnel and the texture UV varyings. The caller must define the preprocessor flags before
 * compiling, and the UV statements come from ShaderChunks.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.sources.model.vertex;

import com.talrerel.osmose.visualization.gdxengine.render.shader.glsl.ShaderChunks;

/**
 * A fragment shader paired with this source must match its varyings by name and type. Here
 * v_lightColor is a vec3, and v_sphereMap and v_fresnel exist only under reflectionTextureFlag. So
 * it cannot share a fragment stage that expects the vec4 v_lightColor of the per-vertex variant.
 */
public final class ReflectiveLightingVertexShader {
	/**
	 * The normal is normalized before use, so the light term depends only on direction: a normal
	 * tilted 60 degrees from +Y gives (0.5+2.5)*0.25 = 0.75. The sphere-map horizontal axis is
	 * rebuilt as cross(u_cameraUp, u_cameraDirection); with up (0,1,0) and direction (0,0,-1) it
	 * comes out as (-1,0,0). Projecting the normal onto that axis and onto u_cameraUp and halving
	 * gives coordinates in [-0.5,0.5] for unit camera vectors. For example, a normal equal to
	 * u_cameraUp yields (0, 0.5). The Fresnel weight is the clamped cosine between the normal and
	 * the direction to u_cameraPosition. It is scaled by 1 - u_shininess only when both
	 * shininessFlag and HBMModelFlag are defined.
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
			+ "#ifdef alphaMaskFlag                                                               \n"
			+ "    uniform vec4 u_alphaMaskUVTransform;                                           \n"
			+ "#endif                                                                             \n"


			+ "varying vec3 v_lightColor;                                                         \n"
			+ "#ifdef reflectionTextureFlag                                               \n"
			+ "    varying vec2 v_sphereMap;                                              \n"
			+ "    varying float v_fresnel;                                               \n"
			+ "#endif                                                                     \n"


			+ "#ifdef diffuseTextureFlag                                                          \n"
			+ "    varying vec2 v_diffuseUV;                                                      \n"
			+ "#endif                                                                             \n"
			+ "#ifdef specularTextureFlag                                                         \n"
			+ "    varying vec2 v_specularUV;                                                     \n"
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

			+ ShaderChunks.ambientUvCode

			+ ShaderChunks.alphaMaskUvCode


			+ "    vec4 worldPos = u_worldTrans * vec4(a_position, 1.0);                  \n"
			+ "    vec3 normal = normalize(u_normalMatrix * a_normal);                    \n"
			+ "    float light = (dot(normal, vec3(0.0, 1.0, 0.0)) + 2.5) * 0.25;         \n"
			+ "    vec3 lightColor = vec3(light, light, light);                           \n"
			+ "    #ifdef emissiveColorFlag                                               \n"
			+ "        lightColor += u_emissiveColor.xyz;                                 \n"
			+ "    #endif                                                                 \n"
			+ "    v_lightColor = max(lightColor, 0.0);                                   \n"
			+ "    #ifdef reflectionTextureFlag                                           \n"
			+ "        vec3 cameraRight = normalize(cross(u_cameraUp.xyz, u_cameraDirection.xyz));\n"
			+ "        v_sphereMap = vec2(dot(cameraRight, normal), dot(u_cameraUp, normal)) * 0.5;\n"
			+ "        vec3 camDir = normalize(u_cameraPosition.xyz - worldPos.xyz);      \n"
			+ "        float fresnel = max(0.0, dot(camDir, normal));                     \n"
			+ "        #if defined(shininessFlag) && defined(HBMModelFlag)                \n"
			+ "            fresnel *= (1.0 - u_shininess);                                \n"
			+ "        #endif                                                             \n"
			+ "        v_fresnel = fresnel;                                               \n"
			+ "    #endif                                                                 \n"

			+ "    gl_Position = u_projViewTrans * worldPos;                              \n"
			+ "}                                                                          \n";
}
