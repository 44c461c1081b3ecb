/*
 * Builds one vertex and fragment shader pair for each of the LOW, MEDIUM and HIGH render qualities
 * when the provider is constructed, and hands them out by quality through forResolution. Each
 * entry pairs a vertex source taken from a separate class with an inline GLSL fragment source. All
 * three fragment shaders follow one pipeline: base color, opacity, lighting, color grading, a
 * screen-space fake reflection, ambient occlusion, alpha mask and alpha test. As quality rises,
 * more of that work moves from the vertex stage into the fragment stage. Preprocessor flags such
 * as diffuseTextureFlag decide at shader compile time which uniforms, varyings and steps exist.
 * The map is filled once by the constructor and only read afterwards.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.quality;

import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.config.ResolutionShader;
import com.talrerel.osmose.visualization.gdxengine.render.shader.sources.model.vertex.PerVertexLightingVertexShader;
import com.talrerel.osmose.visualization.gdxengine.render.shader.sources.model.vertex.ReflectiveLightingVertexShader;
import com.talrerel.osmose.visualization.gdxengine.render.shader.sources.model.vertex.TexturedVertexShader;
import java.util.EnumMap;
import java.util.Map;

/**
 * Callers ask for a shader by RenderSettings.RenderQuality instead of assembling GLSL themselves.
 * In every fragment shader here, the alpha mask overwrites alpha after opacity and reflection have
 * already changed it. The alpha test also runs before the missing blendedFlag forces alpha to 1.0,
 * so it can still discard pixels first. Moving any of these steps would change which pixels are
 * discarded or how transparent they end up.
 */
public final class QualityShaderProvider implements ResolutionShaderSource {
  /**
   * Holds at most one ResolutionShader per quality constant, and only the constructor writes to
   * it, with three entries. Any other RenderQuality constant the enum may define therefore has no
   * entry. EnumMap keeps entries in enum declaration order. Its put throws NullPointerException on
   * a null key, while containsKey(null) simply answers false.
   */
  private Map<RenderSettings.RenderQuality, ResolutionShader> programs =
      new EnumMap(RenderSettings.RenderQuality.class);

  /**
   * @param quality the quality expected.
   */
  @Override
  public final ResolutionShader forResolution(RenderSettings.RenderQuality quality) {
    // The lookup is guarded by containsKey rather than testing get for null, so a missing quality
    // surfaces as an exception instead of a null return. A null argument takes the same path,
    // because EnumMap.containsKey(null) returns false. For example, forResolution(MEDIUM) finds
    // the entry put by the constructor and returns it.
    if (programs.containsKey(quality)) {
      // Returns the stored instance itself, so every call for the same quality yields the
      // identical ResolutionShader and nothing is rebuilt per call.
      return this.programs.get(quality);
    }
    // Reached for any quality without an entry, including null, which then appears as "null" in
    // the message. The exception is unchecked, so callers that pass settings chosen at runtime
    // only learn of an unsupported level when this line runs.
    throw new IllegalArgumentException("Unsuported resolution type : " + quality);
  }

  /**
   * Builds all three entries eagerly. Each ResolutionShader gets the same quality constant as its
   * map key, that level's vertex source, and a fragment source whose varyings must match the
   * vertex source by name. All three fragment shaders grade color after lighting. They take
   * luminance with weights (0.2125, 0.7154, 0.0721), let saturation mix from grey toward the
   * color, let contrast mix from 0.5 grey toward that result, and then add u_luminosity. Pure red
   * with saturation 0.5, contrast 1 and zero luminosity becomes (0.606, 0.106, 0.106). Contrast 0
   * gives flat 0.5 grey before luminosity is added.
   */
  public QualityShaderProvider() {
    // LOW pairs with ReflectiveLightingVertexShader and takes v_lightColor (rgb only), v_sphereMap
    // and v_fresnel ready-made from the vertex stage. It declares no normal-map sampler and no
    // camera uniforms beyond u_screenSize. An untextured HBM model with a specular color but no
    // specular texture averages that color with the diffuse one: (0.8,0.2,0.2) and (0.2,0.2,0.6)
    // give (0.5,0.2,0.4). The reflection lookup maps the pixel to [-1,1], flips y, offsets by half
    // the sphere map, then scales by 0.33 around 0.5. The screen centre with a zero sphere map
    // samples (0.5,0.5), and the right edge with sphere map x of 1 samples x 0.995. Non-HBM
    // reflection alpha copies green, and the alpha test uses a fixed 0.5.
    programs.put(
        RenderSettings.RenderQuality.LOW,
        new ResolutionShader(
            RenderSettings.RenderQuality.LOW,
            ReflectiveLightingVertexShader.source,
            "#ifdef GL_ES                                                                       \n"
            + "    precision highp float;                                                         \n"
            + "#endif                                                                             \n"
            +

            // Textures
            "#ifdef diffuseTextureFlag                                                          \n"
            + "    uniform sampler2D u_diffuseTexture;                                            \n"
            + "#endif                                                                             \n"
            + "#ifdef specularTextureFlag                                                         \n"
            + "    uniform sampler2D u_specularTexture;                                           \n"
            + "#endif                                                                             \n"
            + "#ifdef ambientTextureFlag                                                          \n"
            + "    uniform sampler2D u_ambientTexture;                                            \n"
            + "#endif                                                                             \n"
            + "#ifdef reflectionTextureFlag                                                       \n"
            + "    uniform sampler2D u_reflectionTexture;                                         \n"
            + "#endif                                                                             \n"
            + "#ifdef alphaMaskFlag                                                               \n"
            + "    uniform sampler2D u_alphaMask;                                                 \n"
            + "#endif                                                                             \n"
            +

            // Cam
            "uniform vec2 u_screenSize;                  \n"
            +

            // Color
            "#ifdef diffuseColorFlag                                                            \n"
            + "    uniform vec4 u_diffuseColor;                                                   \n"
            + "#endif                                                                             \n"
            + "#ifdef reflectionColorFlag                                                         \n"
            + "    uniform vec4 u_reflectionColor;                                                \n"
            + "#endif                                                                             \n"
            + "#ifdef specularColorFlag                                                           \n"
            + "    uniform vec4 u_specularColor;                                                  \n"
            + "#endif                                                                             \n"
            +

            // Opacity
            "uniform float u_opacity;                       \n"
            +

            // Shininess
            "#ifdef shininessFlag                                                               \n"
            + "    uniform float u_shininess;                                                     \n"
            + "#endif                                                                             \n"
            +

            // Luminosity, contrast and saturation
            "uniform vec3 u_luminosity;                  \n"
            + "uniform float u_contrast;                     \n"
            + "uniform float u_saturation;                 \n"
            +

            // From Vertex shader
            "varying vec3 v_lightColor;                                                         \n"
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
            +

            // Main
            "void main() {                                                              \n"
            + "    vec4 finalColor;                                                       \n"
            + "    #ifdef diffuseTextureFlag                                              \n"
            + "        vec4 diffuseTexture = texture2D(u_diffuseTexture, v_diffuseUV);    \n"
            + "        #ifdef HBMModelFlag                                                \n"
            + "            finalColor = diffuseTexture;                                   \n"
            + "        #else                                                              \n"
            + "            finalColor = diffuseTexture*u_diffuseColor;                    \n"
            + "        #endif                                                             \n"
            + "    #else                                                                  \n"
            + "        finalColor = u_diffuseColor;                                       \n"
            + "        #if defined(HBMModelFlag) && (defined(specularColorFlag) && !defined(specularTextureFlag))\n"
            + "            finalColor.xyz += u_specularColor.xyz;                         \n"
            + "            finalColor.xyz /= 2.0;                                         \n"
            + "        #endif                                                             \n"
            + "    #endif                                                                 \n"
            +

            // Opacity
            "    finalColor.w *= u_opacity;                                             \n"
            +

            // Light the color
            "    finalColor.xyz *= v_lightColor;                                        \n"
            +

            // Luminosity, contrast and saturation
            "    vec3 LumCoeff = vec3(0.2125, 0.7154, 0.0721);                          \n"
            + "    vec3 AvgLumin = vec3(0.5, 0.5, 0.5);                                   \n"
            + "    vec3 intensity = vec3(dot(finalColor.rgb, LumCoeff));                  \n"
            + "    vec3 satColor = mix(intensity, finalColor.rgb, u_saturation);          \n"
            + "    finalColor.rgb = mix(AvgLumin, satColor, u_contrast);                  \n"
            + "    finalColor.rgb += u_luminosity;                                        \n"
            +

            // Reflection
            "    #ifdef reflectionTextureFlag                                           \n"
            + "        #ifdef specularTextureFlag                                         \n"
            + "            vec4 specularTexture;                                          \n"
            + "            specularTexture = texture2D(u_specularTexture, v_specularUV);  \n"
            + "        #endif                                                             \n"
            + "        vec2 screenPos = 2.0 * gl_FragCoord.xy / u_screenSize - 1.0; //px in [ -1; 1] screen space\n"
            + "        vec2 reflUV = vec2(screenPos.x, -screenPos.y) + v_sphereMap * 0.5; \n"
            + "        vec4 reflection = texture2D(u_reflectionTexture, 0.5 + reflUV * 0.33);\n"
            +

            // reflection Color
            "        #ifdef reflectionColorFlag                                         \n"
            + "            reflection.xyz *= u_reflectionColor.xyz;                       \n"
            + "        #endif                                                             \n"
            +

            // Specular mask
            "        #ifdef specularTextureFlag                                         \n"
            + "            reflection *= specularTexture;                                 \n"
            + "        #endif                                                             \n"
            + "        #ifdef HBMModelFlag                                                \n"
            + "            #if defined(specularColorFlag) && !defined(specularTextureFlag)\n"
            + "                reflection.xyz *= u_specularColor.xyz;                     \n"
            + "            #endif                                                         \n"
            +

            // Removed reflection on alpha, because opacity is sometimes used as mask
            // and there is nothing to know it from the model
            "            #ifdef shininessFlag                                           \n"
            + "                finalColor.xyz += reflection.xyz*v_fresnel*u_shininess;    \n"
            + "            #else                                                          \n"
            + "                finalColor.xyz += reflection.xyz*v_fresnel;                \n"
            + "            #endif                                                         \n"
            + "        #else                                                              \n"
            +

            // allow that reflection block transparency. (intense reflection doesn't allow
            // to see through)
            "            reflection.w = reflection.y;                                   \n"
            + "            finalColor += reflection*(1.0- v_fresnel);                     \n"
            + "        #endif                                                             \n"
            + "    #endif                                                                 \n"
            +

            // AO
            "    #ifdef ambientTextureFlag                                              \n"
            + "        finalColor.xyz *= texture2D(u_ambientTexture, v_ambientUV).xyz;    \n"
            + "    #endif                                                                 \n"
            + "    #ifdef alphaMaskFlag                                                   \n"
            + "        finalColor.w = texture2D(u_alphaMask,v_alphaMaskUV).w;             \n"
            + "    #endif                                                                 \n"
            +

            // never send the pixel if below the opacity threshold
            "    #ifdef alphaTestFlag                                                   \n"
            + "        if (finalColor.w < 0.5)                                            \n"
            + "            discard;                                                       \n"
            + "    #endif                                                                 \n"
            + "    #ifndef blendedFlag                                                    \n"
            + "        finalColor.w = 1.0;                                                \n"
            + "    #endif                                                                 \n"
            + "    gl_FragColor = finalColor;                                             \n"
            + "}                                                                          \n"));
    // MEDIUM pairs with PerVertexLightingVertexShader. Light still arrives per vertex in
    // v_lightColor.rgb, but its alpha replaces v_fresnel as the reflection weight. The normal is
    // rebuilt per fragment. With tangent and binormal, a normal-map texel is mapped from [0,1] to
    // [-1,1] and multiplied by the tsb matrix; a texel of (0.5,0.5,1.0) decodes to (0,0,1), which
    // tsb turns into the normalized v_normal. A bump texture is then applied in a second frame
    // built from that perturbed normal. Without tangents, the decoded texel is used as the normal
    // untransformed. The normal feeds only the per-fragment sphereMap, and non-HBM reflection
    // alpha is the channel sum times 0.33.
    programs.put(
        RenderSettings.RenderQuality.MEDIUM,
        new ResolutionShader(
            RenderSettings.RenderQuality.MEDIUM,
            PerVertexLightingVertexShader.source,
            "#ifdef GL_ES                                                                       \n"
            + "    precision highp float;                                                         \n"
            + "#endif                                                                             \n"
            +

            // Textures
            "#ifdef diffuseTextureFlag                                                          \n"
            + "    uniform sampler2D u_diffuseTexture;                                            \n"
            + "#endif                                                                             \n"
            + "#ifdef specularTextureFlag                                                         \n"
            + "    uniform sampler2D u_specularTexture;                                           \n"
            + "#endif                                                                             \n"
            + "#ifdef ambientTextureFlag                                                          \n"
            + "    uniform sampler2D u_ambientTexture;                                            \n"
            + "#endif                                                                             \n"
            + "#ifdef reflectionTextureFlag                                                       \n"
            + "    uniform sampler2D u_reflectionTexture;                                         \n"
            + "#endif                                                                             \n"
            + "#ifdef normalTextureFlag                                                           \n"
            + "    uniform sampler2D u_normalTexture;                                             \n"
            + "#endif                                                                             \n"
            + "#ifdef bumpTextureFlag                                                     \n"
            + "    uniform sampler2D u_secondNormalTexture;                               \n"
            + "#endif                                                                     \n"
            + "#ifdef alphaMaskFlag                                                               \n"
            + "    uniform sampler2D u_alphaMask;                                                 \n"
            + "#endif                                                                             \n"
            +

            // Cam
            "uniform vec3 u_cameraUp;                      \n"
            + "uniform vec4 u_cameraPosition;          \n"
            + "uniform vec3 u_cameraRight;                \n"
            + "uniform vec2 u_screenSize;                  \n"
            +

            // Color
            "#ifdef diffuseColorFlag                                                            \n"
            + "    uniform vec4 u_diffuseColor;                                                   \n"
            + "#endif                                                                             \n"
            + "#ifdef specularColorFlag                                                           \n"
            + "    uniform vec4 u_specularColor;                                                  \n"
            + "#endif                                                                             \n"
            +

            // Shininess
            "#ifdef shininessFlag                                                               \n"
            + "    uniform float u_shininess;                                                     \n"
            + "#endif                                                                             \n"
            +

            // Reflection
            "#ifdef reflectionColorFlag                                                         \n"
            + "    uniform vec4 u_reflectionColor;                                                \n"
            + "#endif                                                                             \n"
            +

            // Opacity
            "uniform float u_opacity;                       \n"
            +

            // Luminosity, contrast and saturation
            "uniform vec3 u_luminosity;                  \n"
            + "uniform float u_contrast;                     \n"
            + "uniform float u_saturation;                 \n"
            +

            // From Vertex shader
            "varying vec3 v_position;                      \n"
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
            +

            // Main
            "void main()                                                                \n"
            + "{                                                                          \n"
            + "    vec3 camDir = normalize(u_cameraPosition.xyz - v_position);            \n"
            + "    vec4 finalColor;                                                       \n"
            + "    #ifdef diffuseTextureFlag                                              \n"
            + "        vec4 diffuseTexture = texture2D(u_diffuseTexture, v_diffuseUV);    \n"
            + "        #ifdef HBMModelFlag                                                \n"
            + "            finalColor = diffuseTexture;                                   \n"
            + "        #else                                                              \n"
            + "            finalColor = diffuseTexture*u_diffuseColor;                    \n"
            + "        #endif                                                             \n"
            + "    #else                                                                  \n"
            + "        finalColor = u_diffuseColor;                                       \n"
            + "        #if defined(HBMModelFlag) && (defined(specularColorFlag) && !defined(specularTextureFlag))\n"
            + "            finalColor.xyz += u_specularColor.xyz;                         \n"
            + "            finalColor.xyz /= 2.0;                                         \n"
            + "        #endif                                                             \n"
            + "    #endif                                                                 \n"
            +

            // Opacity
            "    finalColor.w *= u_opacity;                                             \n"
            +

            // Light the color
            "    finalColor.xyz *= v_lightColor.rgb;                                    \n"
            +

            // Normal
            "    #if defined(tangentFlag) && defined(binormalFlag)                                                                  \n"
            + "           mat3 tsb = mat3(normalize(v_tangent), -normalize(v_binormal), normalize(v_normal));                         \n"
            + "           #ifdef normalTextureFlag // use normalmap                                                                   \n"
            + "               vec3 texN = normalize(texture2D(u_normalTexture, v_normalUV).xyz * 2.0 - 1.0);                          \n"
            + "               vec3 normal = tsb * texN; //put back the pixel/normal in 3d pixel space                                 \n"
            + "               #ifdef bumpTextureFlag                                                                                  \n"
            + "                       vec3 newBiTan = normalize(cross(normal, v_tangent));                                            \n"
            + "                       vec3 newTan = normalize(cross(newBiTan, normal));                                               \n"
            + "                       tsb = mat3(newTan, -newBiTan, normal);                                                          \n"
            + "                       texN = normalize(texture2D(u_secondNormalTexture, v_secondNormalUV).xyz * 2.0 - 1.0);           \n"
            + "                       normal = tsb * texN;                                                                            \n"
            + "               #endif                                                                                                  \n"
            + "           #elif defined(bumpTextureFlag)                                                                              \n"
            + "               vec3 texN = normalize(texture2D(u_secondNormalTexture, v_secondNormalUV).xyz * 2.0 - 1.0);              \n"
            + "               vec3 normal = tsb * texN; //put back the pixel/normal in 3d pixel space                                 \n"
            + "           #else                                                                                                       \n"
            + "               vec3 normal = normalize(v_normal);                                                                      \n"
            + "           #endif                                                                                                      \n"
            + "    #elif defined(normalTextureFlag)                                       \n"
            + "        vec3 normal = normalize(texture2D(u_normalTexture, v_normalUV).xyz * 2.0 - 1.0).xyz;\n"
            + "    #else                                                                  \n"
            + "        vec3 normal = normalize(v_normal); //interpolated, so normalized is preferable\n"
            + "    #endif                                                                 \n"
            +

            // Luminosity, contrast and saturation
            "    vec3 LumCoeff = vec3(0.2125, 0.7154, 0.0721);                          \n"
            + "    vec3 AvgLumin = vec3(0.5, 0.5, 0.5);                                   \n"
            + "    vec3 intensity = vec3(dot(finalColor.rgb, LumCoeff));                  \n"
            + "    vec3 satColor = mix(intensity, finalColor.rgb, u_saturation);          \n"
            + "    finalColor.rgb = mix(AvgLumin, satColor, u_contrast);                  \n"
            + "    finalColor.rgb += u_luminosity;                                        \n"
            +

            // Reflection
            "    #ifdef reflectionTextureFlag                                           \n"
            + "        #ifdef specularTextureFlag                                         \n"
            + "            vec4 specularTexture;                                          \n"
            + "            specularTexture = texture2D(u_specularTexture, v_specularUV);  \n"
            + "        #endif                                                             \n"
            + "        vec2 sphereMap = -vec2(dot(u_cameraRight, normal), dot(u_cameraUp, normal));//normal in screen space\n"
            + "        vec2 screenPos = 2.0 * gl_FragCoord.xy / u_screenSize - 1.0; //px in [ -1; 1] screen space\n"
            + "        vec2 reflUV = vec2(screenPos.x, -screenPos.y) + sphereMap * 0.5;   \n"
            + "        vec4 reflection = texture2D(u_reflectionTexture, 0.5 + reflUV * 0.33);\n"
            +

            // reflection Color
            "        #ifdef reflectionColorFlag                                         \n"
            + "            reflection.xyz *= u_reflectionColor.xyz; //does not affect alpha (xyz)\n"
            + "        #endif                                                             \n"
            +

            // Specular mask
            "        #ifdef specularTextureFlag                                         \n"
            + "            reflection *= specularTexture; //mask of the specular          \n"
            + "        #endif                                                             \n"
            + "        #ifdef HBMModelFlag                                                \n"
            + "            #if defined(specularColorFlag) && !defined(specularTextureFlag)\n"
            + "                reflection.xyz *= u_specularColor.xyz;                     \n"
            + "            #endif                                                         \n"
            +

            // Removed reflection on alpha, because opacity is sometimes used as mask
            // and there is nothing to know it from the model
            "            #ifdef shininessFlag                                           \n"
            + "                finalColor.xyz += reflection.xyz * v_lightColor.a *u_shininess;\n"
            + "            #else                                                          \n"
            + "                finalColor.xyz += reflection.xyz * v_lightColor.a ;        \n"
            + "            #endif                                                         \n"
            + "        #else                                                              \n"
            +

            // allow that reflection block transparency. (intense reflection doesn't allow
            // to see through)
            "            reflection.w = (reflection.x + reflection.y + reflection.z)*0.33;//compute the opacity from the color mean\n"
            + "            finalColor += reflection*(1.0 - v_lightColor.a);               \n"
            + "        #endif                                                             \n"
            + "    #endif                                                                 \n"
            +

            // AO
            "    #ifdef ambientTextureFlag                                              \n"
            + "        finalColor.xyz *= texture2D(u_ambientTexture, v_ambientUV).xyz;    \n"
            + "    #endif                                                                 \n"
            + "    #ifdef alphaMaskFlag                                                   \n"
            + "        finalColor.w = texture2D(u_alphaMask, v_alphaMaskUV).w;            \n"
            + "    #endif                                                                 \n"
            +

            // never send the pixel if below the opacity threshold
            "    #ifdef alphaTestFlag                                                   \n"
            + "        if (finalColor.w < 0.5)                                            \n"
            + "            discard;                                                       \n"
            + "    #endif                                                                 \n"
            + "    #ifndef blendedFlag                                                    \n"
            + "        finalColor.w = 1.0;                                                \n"
            + "    #endif                                                                 \n"
            + "    gl_FragColor = finalColor;                                             \n"
            + "}                                                                          \n"));

    // HIGH pairs with TexturedVertexShader and lights per fragment with light = (dot(normal,
    // -u_light_direction) + 2.5) * 0.25. For unit vectors this spans 0.375 facing away, 0.625
    // side-on and 0.875 facing the light, so nothing goes black; emissive is added and the sum
    // clamped to [0,1]. Fresnel is max(0, dot(camDir, normal)), which is 1 head-on and 0 at
    // grazing angles. For non-HBM models with shininess, fresnel is scaled by (1 - shininess) and
    // the reflection is weighted by (1 - fresnel), so shininess 0.25 head-on gives a weight of
    // 0.25. Opacity applies only with opacityFlag, the alpha test discards at or below
    // u_alphaTest, and the output is clamped.
    programs.put(
        RenderSettings.RenderQuality.HIGH,
        new ResolutionShader(
            RenderSettings.RenderQuality.HIGH,
            TexturedVertexShader.source,
            "#ifdef GL_ES                                                                       \n"
            + "    precision highp float;                                                         \n"
            + "#endif                                                                             \n"
            + "#ifdef diffuseTextureFlag                                                          \n"
            + "    uniform sampler2D u_diffuseTexture;                                            \n"
            + "#endif                                                                             \n"
            + "#ifdef specularTextureFlag                                                         \n"
            + "    uniform sampler2D u_specularTexture;                                           \n"
            + "#endif                                                                             \n"
            + "#ifdef ambientTextureFlag                                                          \n"
            + "    uniform sampler2D u_ambientTexture;                                            \n"
            + "#endif                                                                             \n"
            + "#ifdef reflectionTextureFlag                                                       \n"
            + "    uniform sampler2D u_reflectionTexture;                                         \n"
            + "#endif                                                                             \n"
            + "#ifdef normalTextureFlag                                                           \n"
            + "    uniform sampler2D u_normalTexture;                                             \n"
            + "#endif                                                                             \n"
            + "#ifdef bumpTextureFlag                                                     \n"
            + "    uniform sampler2D u_secondNormalTexture;                               \n"
            + "#endif                                                                     \n"
            + "#ifdef alphaMaskFlag                                                               \n"
            + "    uniform sampler2D u_alphaMask;                                                 \n"
            + "#endif                                                                             \n"
            +

            // Camera var
            "uniform vec4 u_cameraPosition;          \n"
            + "uniform vec3 u_cameraDirection;        \n"
            + "uniform vec3 u_cameraRight;                \n"
            + "uniform vec3 u_cameraUp;                      \n"
            + "uniform vec2 u_screenSize;                  \n"
            +

            // Colors
            "#ifdef diffuseColorFlag                                                            \n"
            + "    uniform vec4 u_diffuseColor;                                                   \n"
            + "#endif                                                                             \n"
            + "#ifdef emissiveColorFlag                                                           \n"
            + "    uniform vec4 u_emissiveColor;                                                  \n"
            + "#endif                                                                             \n"
            + "#ifdef reflectionColorFlag                                                         \n"
            + "    uniform vec4 u_reflectionColor;                                                \n"
            + "#endif                                                                             \n"
            + "#ifdef specularColorFlag                                                           \n"
            + "    uniform vec4 u_specularColor;                                                  \n"
            + "#endif                                                                             \n"
            +

            // optional shininess uniform
            "#ifdef shininessFlag                                                               \n"
            + "    uniform float u_shininess;                                                     \n"
            + "#endif                                                                             \n"
            +

            // Opacity
            "#ifdef alphaTestFlag                                                               \n"
            + "    uniform float u_alphaTest;                                                     \n"
            + "#endif                                                                             \n"
            + "uniform float u_opacity;                       \n"
            +

            // Luminosity, contrast and saturation
            "uniform vec3 u_luminosity;                  \n"
            + "uniform float u_contrast;                     \n"
            + "uniform float u_saturation;                 \n"
            +

            "uniform vec3 u_light_direction;         \n"
            +

            // From Vertex shader
            "varying vec3 v_position;                      \n"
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
            + "                                                                                                                       \n"
            + "void main() {                                                                                                          \n"
            + "    // camdir ((pixel to cam vector))                                                                                  \n"
            + "    vec3 camDir = normalize(u_cameraPosition.xyz - v_position);                                                        \n"
            + "                                                                                                                       \n"
            + "    vec4 finalColor = vec4(1.0);                                                                                       \n"
            + "    // diffuse                                                                                                         \n"
            + "    #ifdef diffuseTextureFlag                                                                                          \n"
            + "        vec4 diffuseTexture;                                                                                           \n"
            + "        diffuseTexture = texture2D(u_diffuseTexture, v_diffuseUV);                                                     \n"
            + "        #if defined(HBMModelFlag)                                                                                      \n"
            + "            finalColor = diffuseTexture;                                                                               \n"
            + "        #else                                                                                                          \n"
            + "            finalColor = diffuseTexture*u_diffuseColor;                                                                \n"
            + "        #endif                                                                                                         \n"
            + "    #else                                                                                                              \n"
            + "        finalColor = u_diffuseColor;                                                                                   \n"
            + "            #if defined(HBMModelFlag) && (defined(specularColorFlag) && !defined(specularTextureFlag))                 \n"
            + "                finalColor.xyz += u_specularColor.xyz;                                                                 \n"
            + "                finalColor.xyz /= 2.0;                                                                                 \n"
            + "            #endif                                                                                                     \n"
            + "    #endif                                                                                                             \n"
            + "                                                                                                                       \n"
            + "    // opacity                                                                                                         \n"
            + "    #ifdef opacityFlag                                                                                                 \n"
            + "        finalColor.w *= u_opacity;                                                                                     \n"
            + "    #else                                                                                                              \n"
            + "        finalColor.w = 1.0;                                                                                            \n"
            + "    #endif                                                                                                             \n"
            + "                                                                                                                       \n"
            + "    // normals                                                                                                         \n"
            + "    #if defined(tangentFlag) && defined(binormalFlag)                                                                  \n"
            + "           mat3 tsb = mat3(normalize(v_tangent), -normalize(v_binormal), normalize(v_normal));                         \n"
            + "           #ifdef normalTextureFlag // use normalmap                                                                   \n"
            + "               vec3 texN = normalize(texture2D(u_normalTexture, v_normalUV).xyz * 2.0 - 1.0);                          \n"
            + "               vec3 normal = tsb * texN; //put back the pixel/normal in 3d pixel space                                 \n"
            + "               #ifdef bumpTextureFlag                                                                                  \n"
            + "                       vec3 newBiTan = normalize(cross(normal, v_tangent));                                            \n"
            + "                       vec3 newTan = normalize(cross(newBiTan, normal));                                               \n"
            + "                       tsb = mat3(newTan, -newBiTan, normal);                                                          \n"
            + "                       texN = normalize(texture2D(u_secondNormalTexture, v_secondNormalUV).xyz * 2.0 - 1.0);           \n"
            + "                       normal = tsb * texN;                                                                            \n"
            + "               #endif                                                                                                  \n"
            + "           #elif defined(bumpTextureFlag)                                                                              \n"
            + "               vec3 texN = normalize(texture2D(u_secondNormalTexture, v_secondNormalUV).xyz * 2.0 - 1.0);              \n"
            + "               vec3 normal = tsb * texN; //put back the pixel/normal in 3d pixel space                                 \n"
            + "           #else                                                                                                       \n"
            + "               vec3 normal = normalize(v_normal);                                                                      \n"
            + "           #endif                                                                                                      \n"
            + "    #elif defined(normalTextureFlag)                                                                                   \n"
            + "        vec3 normal = normalize(texture2D(u_normalTexture,v_normalUV).xyz * 2.0 - 1.0).xyz;                            \n"
            + "    #else                                                                                                              \n"
            + "        vec3 normal = normalize(v_normal); //interpolated, so normalized is preferable                                 \n"
            + "    #endif                                                                                                             \n"
            + "                                                                                                                       \n"
            + "    // specular                                                                                                        \n"
            + "    #ifdef specularTextureFlag                                                                                         \n"
            + "        vec4 specularTexture;                                                                                          \n"
            + "        specularTexture = texture2D(u_specularTexture,v_specularUV);                                                   \n"
            + "    #endif                                                                                                             \n"
            + "                                                                                                                       \n"
            +

            // LIGHTING
            "    float light = (dot(normal, vec3(-u_light_direction.x, -u_light_direction.y, -u_light_direction.z)) + 2.5)*0.25;    \n"
            + "    vec3 lightColor = vec3(light, light, light); //\"color\" of the light                                              \n"
            + "    #ifdef emissiveColorFlag                                                                                           \n"
            + "        lightColor += u_emissiveColor.xyz; //we add emissive                                                           \n"
            + "    #endif                                                                                                             \n"
            + "                                                                                                                       \n"
            + "    finalColor.rgb *= clamp(lightColor, 0.0, 1.0);//clamp : avoid saturation which would turn texture not visible      \n"
            + "                                                                                                                       \n"
            +

            // Luminosity and contrast
            "    //luminosity and contrast                                                                                          \n"
            + "    vec3 LumCoeff = vec3(0.2125, 0.7154, 0.0721);                                                                      \n"
            + "    vec3 AvgLumin = vec3(0.5, 0.5, 0.5);                                                                               \n"
            + "                                                                                                                       \n"
            + "    vec3 intensity = vec3(dot(finalColor.rgb, LumCoeff));                                                              \n"
            + "    // could substitute a uniform for this 1. and have variable saturation                                             \n"
            + "    vec3 satColor = mix(intensity, finalColor.rgb, u_saturation);                                                      \n"
            + "    finalColor.rgb = mix(AvgLumin, satColor, u_contrast);                                                              \n"
            + "                                                                                                                       \n"
            + "    // Apply brightness.                                                                                               \n"
            + "    finalColor.rgb += u_luminosity;                                                                                    \n"
            + "                                                                                                                       \n"
            +

            // Here we compute reflection
            "                                                                                                                       \n"
            + "    // fake reflection/specular                                                                                        \n"
            + "    #ifdef reflectionTextureFlag                                                                                       \n"
            + "                                                                                                                       \n"
            + "        // fresnel                                                                                                     \n"
            + "        float fresnel = max(0.0, dot(camDir, normal)); //\"clamp\" 0 - 1 more efficient                                \n"
            + "                                                                                                                       \n"
            +

            // not applied to HBM models
            "        #if !defined(HBMModelFlag) && defined(shininessFlag)                                                           \n"
            + "            // use shininess to control fresnel                                                                        \n"
            + "            fresnel *= (1.0 - u_shininess);                                                                            \n"
            + "        #endif                                                                                                         \n"
            + "                                                                                                                       \n"
            + "        // fake reflection texture lookup                                                                              \n"
            + "        vec2 sphereMap = -vec2(dot(u_cameraRight, normal), dot(u_cameraUp, normal));//normal in screen space           \n"
            + "        vec2 screenPos = 2.0 * gl_FragCoord.xy / u_screenSize - 1.0; //px in [ -1; 1] screen space                     \n"
            + "        vec2 reflUV = vec2(screenPos.x, -screenPos.y) + sphereMap * 0.5;                                               \n"
            + "        vec4 reflection = texture2D(u_reflectionTexture, 0.5 + reflUV * 0.33);                                         \n"
            + "        //0.33 : 0.5 of relfUV, if the screenpos is divide by 2 too, as the sphere map                                 \n"
            + "                                                                                                                       \n"
            + "        // reflectionColor                                                                                             \n"
            + "        #ifdef reflectionColorFlag                                                                                     \n"
            + "            reflection.xyz *= u_reflectionColor.xyz; //does not affect alpha (xyz)                                     \n"
            + "        #endif                                                                                                         \n"
            + "                                                                                                                       \n"
            + "        // use specular texture as mask                                                                                \n"
            + "        #ifdef specularTextureFlag                                                                                     \n"
            + "            reflection *= specularTexture; //mask of the specular                                                      \n"
            + "        #endif                                                                                                         \n"
            + "                                                                                                                       \n"
            + "        #ifdef HBMModelFlag                                                                                            \n"
            + "            #if defined(specularColorFlag) && !defined(specularTextureFlag)                                            \n"
            + "                reflection.xyz *= u_specularColor.xyz;                                                                 \n"
            + "            #endif                                                                                                     \n"
            + "            // Removed reflection on alpha, because Roomcraft use opacity as mask sometimes and                        \n"
            + "            // there is nothing to know it from the model                                                              \n"
            + "            #ifdef shininessFlag                                                                                       \n"
            + "                finalColor.xyz += reflection.xyz*fresnel*u_shininess;                                                  \n"
            + "            #else                                                                                                      \n"
            + "                finalColor.xyz += reflection.xyz*fresnel;                                                              \n"
            + "            #endif                                                                                                     \n"
            + "        #else                                                                                                          \n"
            + "            //allow that reflection block transparency. (intense reflection doesn't allow to see through)              \n"
            + "            reflection.w = (reflection.x + reflection.y + reflection.z)*0.33;//compute the opacity from the color mean \n"
            + "            finalColor += reflection*(1.0 - fresnel);                                                                  \n"
            + "        #endif                                                                                                         \n"
            + "    #endif                                                                                                             \n"
            + "                                                                                                                       \n"
            + "    // AO                                                                                                              \n"
            + "    #ifdef ambientTextureFlag                                                                                          \n"
            + "        finalColor.xyz *= texture2D(u_ambientTexture, v_ambientUV).xyz;                                                \n"
            + "    #endif                                                                                                             \n"
            + "                                                                                                                       \n"
            + "                                                                                                                       \n"
            + "    #ifdef alphaMaskFlag                                                                                               \n"
            + "        finalColor.w = texture2D(u_alphaMask,v_alphaMaskUV).w;                                                         \n"
            + "    #endif                                                                                                             \n"
            + "                                                                                                                       \n"
            + "    // alpha test                                                                                                      \n"
            + "    #ifdef alphaTestFlag                                                                                               \n"
            + "        if (finalColor.w <= u_alphaTest)                                                                               \n"
            + "            discard;                                                                                                   \n"
            + "    #endif                                                                                                             \n"
            + "    #ifndef blendedFlag                                                                                                \n"
            + "        finalColor.w = 1.0;                                                                                            \n"
            + "    #endif                                                                                                             \n"
            + "                                                                                                                       \n"
            + "    // finish                                                                                                          \n"
            + "    gl_FragColor = clamp(finalColor, 0.0, 1.0);// clamp, in case driver doesn't do it.                                 \n"
            + "}"));
  }
}
