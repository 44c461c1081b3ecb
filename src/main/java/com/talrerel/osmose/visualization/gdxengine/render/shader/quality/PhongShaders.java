/*
 * Serves Phong-style fragment code for each quality level with the same EnumMap-and-lookup
 * arrangement as the other shader sets. Each level passes an empty helper string and one body
 * string to its builder. The body derives a shininess from roughness, weights an environment
 * reflection by that shininess and, when a specular texture or color is present, adds a
 * power-curve highlight on NdH. The three levels insert the same GLSL and differ only in builder:
 * ShaderSources for LOW, ShaderSources2 for MEDIUM and ShaderSource for HIGH.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.quality;

import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings.RenderQuality;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.config.ResolutionShader;
import com.talrerel.osmose.visualization.gdxengine.render.shader.sources.ShaderSource;
import com.talrerel.osmose.visualization.gdxengine.render.shader.sources.ShaderSources;
import com.talrerel.osmose.visualization.gdxengine.render.shader.sources.ShaderSources2;
import java.util.EnumMap;
import java.util.Map;

public final class PhongShaders implements ResolutionShaderSource {
  /**
   * Holds one prebuilt shader per level. The constructor fills it and forResolution reads it.
   */
  private Map<RenderQuality, ResolutionShader> shadersByResolution =
      new EnumMap<>(RenderQuality.class);

  /** Default constructor. */
  public PhongShaders() {
    // The body uses roughness directly as shininess when HBMModelFlag is defined, and 1 -
    // roughness otherwise. The reflection weight is shininess to the fourth power, computed as
    // linShin squared: roughness 0.2 without the flag gives shininess 0.8, linShin 0.64 and a
    // weight of about 0.41. The weighted getReflection(V, N) is clamped per channel between 0 and
    // specular and then halved. It is computed before the specular flags are tested and is added
    // to specularTerm at the end, even when neither flag is defined.
    shadersByResolution.put(
        RenderQuality.LOW,
        new ResolutionShader(
            RenderQuality.LOW,
            ShaderSources.vertexSource(),
            ShaderSources.fragmentSource(
                "",
                "    #ifdef HBMModelFlag                                                    \n"
                    + "        float shininess = roughness;                                       \n"
                    + "    #else                                                                  \n"
                    + "        float shininess = 1.0 - roughness;                                 \n"
                    + "    #endif                                                                 \n"
                    + "    float linShin = shininess * shininess;                                 \n"
                    + "    vec4 reflection = 0.5 * "
                    + "clamp("
                    + "       getReflection(V, N) * (linShin * linShin),"
                    + "       vec4(0.),"
                    + "       specular"
                    + ");                                                          \n"
                    + "    #if (defined(specularTextureFlag) || defined(specularColorFlag))       \n"
                    + "        #ifdef specularCoeffFlag                                           \n"
                    + "            specularTerm =                                                                  u_specularCoeff * specular * pow(NdH, (1.0 - shininess) * 255.);\n"
                    + "        #else                                                              \n"
                    + "            specularTerm = specular * pow(NdH, (1.0 - shininess) * 255.);  \n"
                    + "        #endif                                                             \n"
                    + "        #ifndef alphaMaskFlag                                              \n"
                    + "            alpha = min(dot(specularTerm.rgb, vec3(0.33)), alpha);         \n"
                    + "        #endif                                                             \n"
                    + "    #endif                                                                 \n"
                    + "    specularTerm.rgb += reflection.rgb;                                    \n")));
    // The highlight is specular * NdH^((1 - shininess) * 255), scaled by u_specularCoeff when
    // specularCoeffFlag is defined. With shininess 0.8 the exponent is 0.2 * 255 = 51, and NdH 0.9
    // gives 0.9^51, about 0.0046. Shininess 1.0 gives exponent 0, so a positive NdH yields the
    // full specular color. Unlike the other body lines, this assigns all four channels of
    // specularTerm, not just rgb.
    shadersByResolution.put(
        RenderQuality.MEDIUM,
        new ResolutionShader(
            RenderQuality.MEDIUM,
            ShaderSources2.vertexShader(),
            ShaderSources2.fragmentShader(
                "",
                "    #ifdef HBMModelFlag                                                    \n"
                    + "        float shininess = roughness;                                       \n"
                    + "    #else                                                                  \n"
                    + "        float shininess = 1.0 - roughness;                                 \n"
                    + "    #endif                                                                 \n"
                    + "    float linShin = shininess * shininess;                                 \n"
                    + "    vec4 reflection = 0.5 * "
                    + "clamp("
                    + "       getReflection(V, N) * (linShin * linShin),"
                    + "       vec4(0.),"
                    + "       specular"
                    + ");                                                          \n"
                    + "    #if (defined(specularTextureFlag) || defined(specularColorFlag))       \n"
                    + "        #ifdef specularCoeffFlag                                           \n"
                    + "            specularTerm =                                                                  u_specularCoeff * specular * pow(NdH, (1.0 - shininess) * 255.);\n"
                    + "        #else                                                              \n"
                    + "            specularTerm = specular * pow(NdH, (1.0 - shininess) * 255.);  \n"
                    + "        #endif                                                             \n"
                    + "        #ifndef alphaMaskFlag                                              \n"
                    + "            alpha = min(dot(specularTerm.rgb, vec3(0.33)), alpha);         \n"
                    + "        #endif                                                             \n"
                    + "    #endif                                                                 \n"
                    + "    specularTerm.rgb += reflection.rgb;                                    \n")));
    // Unless alphaMaskFlag is defined, alpha drops to the highlight's channel sum times 0.33 when
    // that is smaller: rgb (0.3, 0.3, 0.3) gives 0.297, so an alpha of 0.8 becomes 0.297. This
    // step uses min where the Cook-Torrance body uses max. It runs before the reflection is added,
    // so the reflection never affects alpha.
    shadersByResolution.put(
        RenderQuality.HIGH,
        new ResolutionShader(
            RenderQuality.HIGH,
            ShaderSource.createVertexShader(),
            ShaderSource.createFragmentShader(
                "",
                "    #ifdef HBMModelFlag                                                    \n"
                    + "        float shininess = roughness;                                       \n"
                    + "    #else                                                                  \n"
                    + "        float shininess = 1.0 - roughness;                                 \n"
                    + "    #endif                                                                 \n"
                    + "    float linShin = shininess * shininess;                                 \n"
                    + "    vec4 reflection = 0.5 * "
                    + "clamp("
                    + "       getReflection(V, N) * (linShin * linShin),"
                    + "       vec4(0.),"
                    + "       specular"
                    + ");                                                          \n"
                    + "    #if (defined(specularTextureFlag) || defined(specularColorFlag))       \n"
                    + "        #ifdef specularCoeffFlag                                           \n"
                    + "            specularTerm =                                                                  u_specularCoeff * specular * pow(NdH, (1.0 - shininess) * 255.);\n"
                    + "        #else                                                              \n"
                    + "            specularTerm = specular * pow(NdH, (1.0 - shininess) * 255.);  \n"
                    + "        #endif                                                             \n"
                    + "        #ifndef alphaMaskFlag                                              \n"
                    + "            alpha = min(dot(specularTerm.rgb, vec3(0.33)), alpha);         \n"
                    + "        #endif                                                             \n"
                    + "    #endif                                                                 \n"
                    + "    specularTerm.rgb += reflection.rgb;                                    \n")));
  }

  /**
   * Returns the stored shader for a level. A level without an entry, or null, raises
   * IllegalArgumentException rather than returning null.
   */
  @Override
  public final ResolutionShader forResolution(final RenderQuality resolution) {
    if (!shadersByResolution.containsKey(resolution)) {
      throw new IllegalArgumentException("Unsuported resolution type : " + resolution);
    } else {
      return shadersByResolution.get(resolution);
    }
  }
}
