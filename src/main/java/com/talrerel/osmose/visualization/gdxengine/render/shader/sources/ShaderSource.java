/*
 * Builds the GLSL text of a matching vertex and fragment shader. Each is returned as one Java
 * string whose #ifdef flags pick which attributes, uniforms, varyings and code paths survive
 * compilation. The vertex text turns a_position into a world-space v_position and a clip-space
 * gl_Position, carries normals through u_normalMatrix, and splices in the ShaderChunks
 * texture-coordinate code. The fragment text reads those varyings and gathers normal, diffuse,
 * specular, shininess and emissive values through small helper functions. It then runs
 * caller-supplied GLSL, then lights and color-grades the result. Varying declarations line up
 * between the two texts only when both are compiled under the same set of flags.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.sources;

import com.talrerel.osmose.visualization.gdxengine.render.shader.glsl.ShaderChunks;

/**
 * Holds no fields and only static methods, so each call builds a new String and calls need no
 * order between them. Neither text contains #define lines, so every flag they test stays undefined
 * unless definitions are placed ahead of the text before it is compiled; with no flags, only the
 * unconditional declarations and the #else branches remain.
 */
public final class ShaderSource
{

    /**
     * Takes no input and returns text built from fixed literals plus the current ShaderChunks
     * fields. Past the spliced parts, main reads only a_position, a_normal and, under both tangent
     * flags, a_tangent and a_binormal. The ten a_texCoord attributes and the per-texture UV
     * transform uniforms are not touched in that tail. Under GL_ES, the precision line makes every
     * float in the text highp.
     */
    public static String createVertexShader()
    {
        // The tangent and binormal attributes are declared only when both flags are set, and the
        // matching varyings are written only in that case too. Every varying declared here must
        // match a fragment-shader declaration under the same flag, with the same name and type, or
        // linking fails. The ShaderChunks texts are spliced in the listed order, the texture
        // coordinate preamble first. Each part must supply its own trailing newline and must not
        // reuse worldPos or viewPos, which are declared after the parts. The world normal is passed on
        // without normalizing, because interpolation changes its length anyway and the fragment
        // shader normalizes it. gl_Position uses the same u_projViewTrans * worldPos product as
        // viewPos.
        return "" +
                "#ifdef GL_ES                                                                       \n" +
                "    precision highp float;                                                         \n" +
                "#endif                                                                             \n" +
                "attribute vec3 a_position;                                                         \n" +
                "attribute vec3 a_normal;                                                           \n" +
                "#if defined(tangentFlag) && defined(binormalFlag)                                  \n" +
                "    attribute vec3 a_tangent;                                                      \n" +
                "    attribute vec3 a_binormal;                                                     \n" +
                "#endif                                                                             \n" +
                "attribute vec2 a_texCoord0;                                                        \n" +
                "attribute vec2 a_texCoord1;                                                        \n" +
                "attribute vec2 a_texCoord2;                                                        \n" +
                "attribute vec2 a_texCoord3;                                                        \n" +
                "attribute vec2 a_texCoord4;                                                        \n" +
                "attribute vec2 a_texCoord5;                                                        \n" +
                "attribute vec2 a_texCoord6;                                                        \n" +
                "attribute vec2 a_texCoord7;                                                        \n" +
                "attribute vec2 a_texCoord8;                                                        \n" +
                "attribute vec2 a_texCoord9;                                                        \n" +
                "uniform mat4 u_worldTrans;                                                         \n" +
                "uniform mat4 u_projViewTrans;                                                      \n" +
                "uniform mat4 u_viewTrans;                                                          \n" +
                "uniform mat4 u_viewWorldTrans;                                                     \n" +
                "uniform mat3 u_normalMatrix;                                                       \n" +
                "uniform vec3 u_cameraDirection;        \n" +
                "uniform vec3 u_cameraUp;                      \n" +
                "#ifdef diffuseTextureFlag                                                          \n" +
                "    uniform vec4 u_diffuseUVTransform;                                             \n" +
                "#endif                                                                             \n" +
                "#ifdef specularTextureFlag                                                         \n" +
                "    uniform vec4 u_specularUVTransform;                                            \n" +
                "#endif                                                                             \n" +
                "#ifdef shininessTextureFlag                                                        \n" +
                "    uniform vec4 u_shininessUVTransform;                                           \n" +
                "#endif                                                                             \n" +
                "#ifdef normalTextureFlag                                                           \n" +
                "    uniform vec4 u_normalUVTransform;                                              \n" +
                "#endif                                                                             \n" +
                "#ifdef bumpTextureFlag                                                     \n" +
                "    uniform vec4 u_secondNormalUVTransform;                                \n" +
                "#endif                                                                     \n" +
                "#ifdef emissiveTextureFlag                                                         \n" +
                "    uniform vec4 u_emissiveUVTransform;                                            \n" +
                "#endif                                                                             \n" +
                "#ifdef alphaMaskFlag                                                               \n" +
                "    uniform vec4 u_alphaMaskUVTransform;                                           \n" +
                "#endif                                                                             \n" +
                "varying vec3 v_position;                      \n" +
                "varying vec3 v_normal;                          \n" +
                "#ifdef tangentFlag                                                                 \n" +
                "    varying vec3 v_tangent;                                                        \n" +
                "#endif                                                                             \n" +
                "#ifdef binormalFlag                                                                \n" +
                "    varying vec3 v_binormal;                                                       \n" +
                "#endif                                                                             \n" +
                "#ifdef diffuseTextureFlag                                                          \n" +
                "    varying vec2 v_diffuseUV;                                                      \n" +
                "#endif                                                                             \n" +
                "#ifdef specularTextureFlag                                                         \n" +
                "    varying vec2 v_specularUV;                                                     \n" +
                "#endif                                                                             \n" +
                "#ifdef shininessTextureFlag                                                        \n" +
                "    varying vec2 v_shininessUV;                                                    \n" +
                "#endif                                                                             \n" +
                "#ifdef normalTextureFlag                                                           \n" +
                "    varying vec2 v_normalUV;                                                       \n" +
                "#endif                                                                             \n" +
                "#ifdef bumpTextureFlag                                                     \n" +
                "    varying vec2 v_secondNormalUV;                                                 \n" +
                "#endif                                                                             \n" +
                "#ifdef ambientTextureFlag                                                          \n" +
                "    varying vec2 v_ambientUV;                                                      \n" +
                "#endif                                                                             \n" +
                "#ifdef emissiveTextureFlag                                                         \n" +
                "    varying vec2 v_emissiveUV;                                                     \n" +
                "#endif                                                                             \n" +
                "#ifdef alphaMaskFlag                                                               \n" +
                "    varying vec2 v_alphaMaskUV;                                                    \n" +
                "#endif                                                                             \n" +
                "void main() {                                                                  \n" +

                // Shared vertex main code pieces, inserted before the position computation
                "" + ShaderChunks.texCoordPreamble + "" +
                "" + ShaderChunks.diffuseUvCode + "" +
                "" + ShaderChunks.specularUvCode + "" +
                "" + ShaderChunks.normalUvCode + "" +
                "" + ShaderChunks.bumpUvCode + "" +
                "" + ShaderChunks.shininessUvCode + "" +
                "" + ShaderChunks.ambientUvCode + "" +
                "" + ShaderChunks.emissiveUvCode + "" +
                "" + ShaderChunks.alphaMaskUvCode + "" +

                "    vec4 worldPos = u_worldTrans * vec4(a_position, 1.0);                      \n" +
                "    v_position = worldPos.xyz;                                                 \n" +
                "    vec4 viewPos = u_projViewTrans * worldPos;                                 \n" +
                "    v_normal = u_normalMatrix * a_normal;                                      \n" +
                "    #if defined(tangentFlag) && defined(binormalFlag)                          \n" +
                "        v_tangent = u_normalMatrix * a_tangent;                                \n" +
                "        v_binormal = u_normalMatrix * a_binormal;                              \n" +
                "    #endif                                                                     \n" +
                "    gl_Position = u_projViewTrans * worldPos;                                  \n" +
                "}";
    }

    /**
     * Returns the fragment shader with function pasted between the built-in helpers and main().
     * The main argument is pasted inside main() after the locals V, L, H, N, the dot products,
     * roughness, linRou, diffuse, specular, diffuseTerm, alpha and specularTerm are set, and
     * before the alpha test. Inserted text may call getNormal, getReflection and the other
     * helpers, and may reassign diffuseTerm, specularTerm or alpha to change the output, but must
     * not redeclare those names. main must end in a newline, since the next piece opens with a
     * preprocessor line. A null argument is concatenated as the word null and breaks compilation.
     */
    public static String createFragmentShader(String function, String main)
    {
        // Normals from textures are mapped from 0..1 to -1..1 (0.75 becomes 0.5) and are rotated
        // by the tangent frame when both tangent flags are set. Because L equals V, H is V itself,
        // so VdH is 1 and NdH equals |N·V|. With no emissive, lightCoef is (NdL+2.5)*0.25: 0.875
        // facing the camera and 0.625 edge-on. Grading mixes toward gray luminance by
        // u_saturation, mixes toward 0.5 by u_contrast, then adds u_luminosity. For example, red
        // (1,0,0) at saturation 0 and contrast 0.5 gives 0.5*0.5+0.5*0.2125 = 0.35625 per channel.
        // Alpha stays 0 unless the mask, diffuse-with-opacity or inserted code sets it.
        return "" +
                "#ifdef GL_ES                                                                       \n" +
                "    precision highp float;                                                         \n" +
                "#endif                                                                             \n" +
                "#ifdef diffuseTextureFlag                                                          \n" +
                "    uniform sampler2D u_diffuseTexture;                                            \n" +
                "#endif                                                                             \n" +
                "#ifdef specularTextureFlag                                                         \n" +
                "    uniform sampler2D u_specularTexture;                                           \n" +
                "#endif                                                                             \n" +
                "#ifdef shininessTextureFlag                                                        \n" +
                "    uniform sampler2D u_shininessTexture;                                          \n" +
                "#endif                                                                             \n" +
                "#ifdef ambientTextureFlag                                                          \n" +
                "    uniform sampler2D u_ambientTexture;                                            \n" +
                "#endif                                                                             \n" +
                "#ifdef normalTextureFlag                                                           \n" +
                "    uniform sampler2D u_normalTexture;                                             \n" +
                "#endif                                                                             \n" +
                "#ifdef bumpTextureFlag                                                     \n" +
                "    uniform sampler2D u_secondNormalTexture;                               \n" +
                "#endif                                                                     \n" +
                "#ifdef alphaMaskFlag                                                               \n" +
                "    uniform sampler2D u_alphaMask;                                                 \n" +
                "#endif                                                                             \n" +
                "#ifdef emissiveTextureFlag                                                         \n" +
                "    uniform sampler2D u_emissiveTexture;                                           \n" +
                "#endif                                                                             \n" +
                "uniform sampler2D u_reflectionTexture;                                         \n" +
                "#ifdef diffuseColorFlag                                                            \n" +
                "    uniform vec4 u_diffuseColor;                                                   \n" +
                "#endif                                                                             \n" +
                "#ifdef diffuseCoeffFlag                                                            \n" +
                "    uniform float u_diffuseCoeff;                                                  \n" +
                "#endif                                                                             \n" +
                "#ifdef specularColorFlag                                                           \n" +
                "    uniform vec4 u_specularColor;                                                  \n" +
                "#endif                                                                             \n" +
                "#ifdef specularCoeffFlag                                                           \n" +
                "    uniform float u_specularCoeff;                                                 \n" +
                "#endif                                                                             \n" +
                "#ifdef shininessFlag                                                               \n" +
                "    uniform float u_shininess;                                                     \n" +
                "#endif                                                                             \n" +
                "#ifdef emissiveColorFlag                                                           \n" +
                "    uniform vec4 u_emissiveColor;                                                  \n" +
                "#endif                                                                             \n" +
                "#ifdef reflectionColorFlag                                                         \n" +
                "    uniform vec4 u_reflectionColor;                                                \n" +
                "#endif                                                                             \n" +
                "#ifdef alphaTestFlag                                                               \n" +
                "    uniform float u_alphaTest;                                                     \n" +
                "#endif                                                                             \n" +
                "uniform float u_opacity;                       \n" +
                "uniform vec4 u_cameraPosition;          \n" +
                "uniform vec3 u_cameraDirection;        \n" +
                "uniform vec3 u_cameraUp;                      \n" +
                "uniform vec3 u_luminosity;                  \n" +
                "uniform float u_contrast;                     \n" +
                "uniform float u_saturation;                 \n" +
                "varying vec3 v_position;                      \n" +
                "varying vec3 v_normal;                          \n" +
                "#ifdef tangentFlag                                                                 \n" +
                "    varying vec3 v_tangent;                                                        \n" +
                "#endif                                                                             \n" +
                "#ifdef binormalFlag                                                                \n" +
                "    varying vec3 v_binormal;                                                       \n" +
                "#endif                                                                             \n" +
                "#ifdef diffuseTextureFlag                                                          \n" +
                "    varying vec2 v_diffuseUV;                                                      \n" +
                "#endif                                                                             \n" +
                "#ifdef specularTextureFlag                                                         \n" +
                "    varying vec2 v_specularUV;                                                     \n" +
                "#endif                                                                             \n" +
                "#ifdef shininessTextureFlag                                                        \n" +
                "    varying vec2 v_shininessUV;                                                    \n" +
                "#endif                                                                             \n" +
                "#ifdef normalTextureFlag                                                           \n" +
                "    varying vec2 v_normalUV;                                                       \n" +
                "#endif                                                                             \n" +
                "#ifdef bumpTextureFlag                                                     \n" +
                "    varying vec2 v_secondNormalUV;                                                 \n" +
                "#endif                                                                             \n" +
                "#ifdef ambientTextureFlag                                                          \n" +
                "    varying vec2 v_ambientUV;                                                      \n" +
                "#endif                                                                             \n" +
                "#ifdef emissiveTextureFlag                                                         \n" +
                "    varying vec2 v_emissiveUV;                                                     \n" +
                "#endif                                                                             \n" +
                "#ifdef alphaMaskFlag                                                               \n" +
                "    varying vec2 v_alphaMaskUV;                                                    \n" +
                "#endif                                                                             \n" +

                "vec3 getNormal() {                                                                                             \n" +
                "    vec3 normal;                                                                                               \n" +
                "    #if defined(tangentFlag) && defined(binormalFlag)                                                          \n" +
                "           mat3 tsb = mat3(normalize(v_tangent), -normalize(v_binormal), normalize(v_normal));                 \n" +
                "           #ifdef normalTextureFlag // use normalmap                                                           \n" +
                "               vec3 texN = normalize(texture2D(u_normalTexture, v_normalUV).xyz * 2.0 - 1.0);                  \n" +
                "               normal = tsb * texN; //put back the pixel/normal in 3d pixel space                              \n" +
                "               #ifdef bumpTextureFlag                                                                  \n" +

                "                       vec3 newBiTan = normalize(cross(normal, v_tangent));                                    \n" +
                "                       vec3 newTan = normalize(cross(newBiTan, normal));                                       \n" +
                "                       tsb = mat3(newTan, -newBiTan, normal);                                                  \n" +

                "                       texN = normalize(texture2D(u_secondNormalTexture, v_secondNormalUV).xyz * 2.0 - 1.0);   \n" +
                "                       normal = tsb * texN;                                                                    \n" +
                "               #endif                                                                                          \n" +
                "           #elif defined(bumpTextureFlag)                                                              \n" +
                "               vec3 texN = normalize(texture2D(u_secondNormalTexture, v_secondNormalUV).xyz * 2.0 - 1.0);      \n" +
                "               normal = tsb * texN; //put back the pixel/normal in 3d pixel space                              \n" +
                "           #else                                                                                               \n" +
                "               normal = normalize(v_normal);                                                              \n" +
                "           #endif                                                                                              \n" +
                "    #elif defined(normalTextureFlag)                                                                           \n" +
                "        normal = normalize(texture2D(u_normalTexture,v_normalUV).xyz * 2.0 - 1.0).xyz;                         \n" +
                "    #else                                                                                                      \n" +
                "        normal = normalize(v_normal); //interpolated, so normalized is preferable                              \n" +
                "    #endif                                                                                                     \n" +
                "    return normal;                                                                                             \n" +
                "}                                                                                                              \n" +

                "vec4 getDiffuse() {                                                                                            \n" +
                "    #if defined(diffuseTextureFlag) && defined(diffuseColorFlag)                                               \n" +
                "        vec4 diffuse = texture2D(u_diffuseTexture, v_diffuseUV) * u_diffuseColor;                              \n" +
                "    #elif defined(diffuseTextureFlag)                                                                          \n" +
                "        vec4 diffuse = texture2D(u_diffuseTexture, v_diffuseUV);                                               \n" +
                "    #elif defined(diffuseColorFlag)                                                                            \n" +
                "        vec4 diffuse = u_diffuseColor;                                                                         \n" +
                "    #else                                                                                                      \n" +
                "        vec4 diffuse = vec4(vec3(0.), 1.);                                                                     \n" +
                "    #endif                                                                                                     \n" +
                "    return diffuse;                                                                                            \n" +
                "}                                                                                                              \n" +
                "vec4 getSpecular() {                                                                                           \n" +
                "    #if defined(specularTextureFlag) && defined(specularColorFlag)                                             \n" +
                "        vec4 specular = texture2D(u_specularTexture, v_specularUV) * u_specularColor;                          \n" +
                "    #elif defined(specularTextureFlag)                                                                         \n" +
                "        vec4 specular = texture2D(u_specularTexture, v_specularUV);                                            \n" +
                "    #elif defined(specularColorFlag)                                                                           \n" +
                "        vec4 specular = u_specularColor;                                                                       \n" +
                "    #else                                                                                                      \n" +
                "        vec4 specular = vec4(vec3(0.), 1.);                                                                    \n" +
                "    #endif                                                                                                     \n" +
                "    return specular;                                                                                           \n" +
                "}                                                                                                              \n" +
                "float getShininess() {                                                                                         \n" +
                "    #if defined(shininessTextureFlag)                                                                          \n" +
                "        #if defined(HBMModelFlag)                                                                              \n" +
                "            float shininess = texture2D(u_shininessTexture, v_shininessUV).a;                                  \n" +
                "        #else                                                                                                  \n" +
                "            float shininess = dot(texture2D(u_shininessTexture, v_shininessUV).rgb, vec3(0.33));               \n" +
                "        #endif                                                                                                 \n" +
                "    #elif defined(shininessFlag)                                                                               \n" +
                "        float shininess = u_shininess;                                                                         \n" +
                "    #else                                                                                                      \n" +
                "        float shininess = 0.2;                                                                                 \n" +
                "    #endif                                                                                                     \n" +
                "                                                                                                               \n" +
                "    return shininess;                                                                                          \n" +
                "}                                                                                                              \n" +

                "vec3 getEmissive() {                                                                                           \n" +
                "    #if defined(emissiveTextureFlag) && defined(emissiveColorFlag)                                             \n" +
                "        vec3 emissive = texture2D(u_emissiveTexture, v_emissiveUV).rgb * u_emissiveColor.rgb;                  \n" +
                "    #elif defined(emissiveTextureFlag)                                                                         \n" +
                "        vec3 emissive = texture2D(u_emissiveTexture, v_emissiveUV).rgb;                                        \n" +
                "     #elif defined(emissiveColorFlag)                                                                          \n" +
                "        vec3 emissive = u_emissiveColor.rgb;                                                                   \n" +
                "     #else                                                                                                     \n" +
                "        vec3 emissive = vec3(0.);                                                                              \n" +
                "     #endif                                                                                                    \n" +
                "     return emissive;                                                                                          \n" +
                "}                                                                                                              \n" +

                "vec4 getReflection(vec3 V, vec3 N) {                                                                           \n" +
                "    #ifdef reflectionTextureFlag                                                                               \n" +
                "        vec3 R = reflect(V, N);                                                                                \n" +
                "        float m = 2. * sqrt( pow( R.x, 2. ) + pow( R.y, 2. ) + pow( R.z + 1., 2. ) );                          \n" +
                "        vec2 vN = R.xy / m + .5;                                                                               \n" +
                "        #ifdef reflectionColorFlag                                                                             \n" +
                "            vec4 reflection = texture2D(u_reflectionTexture, vN) * u_reflectionColor;                          \n" +
                "        #else                                                                                                  \n" +
                "            vec4 reflection = texture2D(u_reflectionTexture, vN);                                              \n" +
                "        #endif                                                                                                 \n" +
                "    #elif defined(reflectionColorFlag)                                                                         \n" +
                "        vec4 reflection = u_reflectionColor;                                                                   \n" +
                "    #elif defined(reflectionEnvMapFlag)                                                                        \n" +
                "        const vec2 invAtan = vec2(0.1591, 0.3183);                                                             \n" +
                "        vec3 R = normalize(reflect(V, N));                                                                     \n" +
                "        vec2 uv = vec2(atan(R.z, R.x), asin(R.y));                                                             \n" +
                "        uv *= invAtan;                                                                                         \n" +
                "        uv += 0.5;                                                                                             \n" +
                "        vec4 reflection = texture2D(u_reflectionTexture, uv);                                                  \n" +
                "    #else                                                                                                      \n" +
                "        vec4 reflection = vec4(vec3(0.), 1.);                                                                  \n" +
                "    #endif                                                                                                     \n" +
                "    return reflection;                                                                                         \n" +
                "}                                                                                                              \n" +
                "#ifdef ambientTextureFlag                                                                                      \n" +
                "vec3 getAmbient() {                                                                                            \n" +
                "    return texture2D(u_ambientTexture, v_ambientUV).rgb;                                                       \n" +
                "}                                                                                                              \n" +
                "#endif                                                                                                         \n" +
                "#ifdef alphaMaskFlag                                                                                           \n" +
                "float getAlphaMask() {                                                                                         \n" +
                "    return texture2D(u_alphaMask, v_alphaMaskUV).w;                                                            \n" +
                "}                                                                                                              \n" +
                "#endif                                                                                                         \n" +
                function + // Custom helper functions
                "void main() {                                                                  \n" +
                "    vec3 V          = normalize(u_cameraPosition.xyz - v_position);            \n" +
                "    vec3 L          = V; //For the moment the light follow the camera.         \n" +
                "    vec3 H          = normalize(V + L);                                        \n" +
                "    vec3 N          = getNormal();                                             \n" +
                "    float LdH       = 1.0; /*max(dot(L, H), 0.);*/                             \n" +
                "    float VdH       = max(dot(V, H), 0.);                                      \n" +
                "    float NdH       = abs(dot(N, H));                                          \n" +
                "    float NdV       = max(dot(N, V), 0.);                                      \n" +
                "    float NdL       = max(dot(N, L), 0.);                                      \n" +
                "    float roughness = getShininess();                                          \n" +
                "    float linRou    = roughness * roughness;                                   \n" +
                "    vec4 diffuse    = getDiffuse();                                            \n" +
                "    vec4 specular   = getSpecular();                                           \n" +
                "    #ifdef diffuseCoeffFlag                                                    \n" +
                "        vec4 diffuseTerm = u_diffuseCoeff * diffuse;                           \n" +
                "    #else                                                                      \n" +
                "        vec4 diffuseTerm = diffuse;                                            \n" +
                "    #endif                                                                     \n" +
                "    #if defined(HBMModelFlag)                                                  \n" +
                "        diffuseTerm = (diffuseTerm + specular) * 0.5;                          \n" +
                "    #endif                                                                     \n" +
                "    #if defined(alphaMaskFlag)                                                 \n" +
                "        float alpha = getAlphaMask();                                          \n" +
                "    #elif (defined(diffuseTextureFlag) || defined(diffuseColorFlag)) && defined(opacityFlag)\n" +
                "        float alpha = diffuseTerm.w * u_opacity;                               \n" +
                "    #else                                                                      \n" +
                "        float alpha = 0.;                                                      \n" +
                "    #endif                                                                     \n" +
                "    vec4 specularTerm = vec4(0.0);                                             \n" +


                main +

                "    #ifdef alphaTestFlag                                                       \n" +
                "        if (alpha <= u_alphaTest)                                              \n" +
                "            discard;                                                           \n" +
                "    #endif                                                                     \n" +
                "    vec3 lightCoef = getEmissive() + vec3(1.) * (NdL + 2.5)*0.25;              \n" +
                "     vec3 finalColor =                                                         \n" +
                "         #ifdef ambientTextureFlag                                             \n" +
                "             getAmbient() *                                                    \n" +
                "         #endif                                                                \n" +
                "         lightCoef *                                                           \n" +
                "         (                                                                     \n" +
                "             diffuseTerm.rgb +                                                 \n" +
                "             clamp(specularTerm.rgb, 0., 1.)                                   \n" +
                "         );                                                                    \n" +

                "    const vec3 LumCoeff = vec3(0.2125, 0.7154, 0.0721);                        \n" +
                "    const vec3 AvgLumin = vec3(0.5, 0.5, 0.5);                                 \n" +
                "    vec3 intensity = vec3(dot(finalColor, LumCoeff));                          \n" +
                "    vec3 satColor = mix(intensity, finalColor, u_saturation);                  \n" +
                "    finalColor = mix(AvgLumin, satColor, u_contrast) + u_luminosity;           \n" +
                "    gl_FragColor = clamp(vec4(finalColor, alpha), 0., 1.);                     \n" +
                "}";
    }
}
