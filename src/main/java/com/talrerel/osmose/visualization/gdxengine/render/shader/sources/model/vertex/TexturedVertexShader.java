/*
 * Holds the GLSL vertex stage of an unlit textured model shader as one Java string. It transforms
 * each vertex to world and clip space and forwards the world position, normal, optional tangent
 * frame and per-texture UVs to the fragment stage, without computing any light. Every optional
 * input, uniform and varying is gated by a preprocessor flag such as normalTextureFlag or
 * bumpTextureFlag, so the caller must prepend matching #define lines before compiling. The UV
 * assignments come verbatim from ShaderChunks and run first inside main, ahead of the position
 * code.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.sources.model.vertex;

import com.talrerel.osmose.visualization.gdxengine.render.shader.glsl.ShaderChunks;

/**
 * This shader has the same attributes and texture varyings as the per-vertex lighting variant but
 * drops v_lightColor and every lighting, emissive and camera uniform. A fragment shader linked
 * with it must therefore read only varyings emitted here, each with the same name and type.
 */
public final class TexturedVertexShader {

	/**
	 * Normals and tangent-frame vectors are multiplied by u_normalMatrix but left unnormalized.
	 * Their length therefore follows whatever scale that matrix carries, and interpolation across
	 * a triangle shortens unit vectors further, so shading that needs unit vectors has to
	 * normalize in the fragment stage. Tangent and binormal are written only when both tangentFlag
	 * and binormalFlag are defined. The w component of 1.0 lets u_worldTrans apply its
	 * translation: a point (1,0,0) under a translation by (0,5,0) lands at (1,5,0). That same
	 * worldPos is then reused for clip space, so the world transform runs once per vertex.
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

			+ "void main() {                                                          \n"
			+ ShaderChunks.texCoordPreamble

			+ ShaderChunks.diffuseUvCode

			+ ShaderChunks.specularUvCode

			+ ShaderChunks.normalUvCode

			+ ShaderChunks.bumpUvCode

			+ ShaderChunks.ambientUvCode

			+ ShaderChunks.alphaMaskUvCode

			+ "                                                                       \n"
			+ "    // world space position                                            \n"
			+ "    vec4 worldPos = u_worldTrans * vec4(a_position, 1.0);              \n"
			+ "    v_position = worldPos.xyz;                                         \n"
			+ "                                                                       \n"
			+ "    // world space normals                                             \n"
			+ "    v_normal = u_normalMatrix * a_normal;                              \n"
			+ "    #if defined(tangentFlag) && defined(binormalFlag)                  \n"
			+ "        v_tangent = u_normalMatrix * a_tangent;                        \n"
			+ "        v_binormal = u_normalMatrix * a_binormal;                      \n"
			+ "    #endif                                                             \n"
			+ "                                                                       \n"

			+ "    // finish                                                          \n"
			+ "    gl_Position = u_projViewTrans * worldPos;                          \n"

			+ "    }";
}
