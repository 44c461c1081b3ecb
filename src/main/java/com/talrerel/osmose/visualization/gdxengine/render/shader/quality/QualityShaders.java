/*
 * Holds one ResolutionShader for each of LOW, MEDIUM and HIGH, all built eagerly in the
 * constructor and stored in an EnumMap keyed by quality. Each quality takes its vertex and
 * fragment sources from a different source factory. All three receive the same two GLSL strings,
 * which compute specular lighting from a Fresnel term, a distribution term and a geometry term,
 * plus a clamped reflection. Callers fetch the prebuilt shader through forResolution, which
 * rejects any quality not in the map.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.quality;

import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings.RenderQuality;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.config.ResolutionShader;
import com.talrerel.osmose.visualization.gdxengine.render.shader.sources.ShaderSources2;
import com.talrerel.osmose.visualization.gdxengine.render.shader.sources.ShaderSource;
import com.talrerel.osmose.visualization.gdxengine.render.shader.sources.ShaderSources;

import java.util.EnumMap;
import java.util.Map;

import static com.talrerel.osmose.visualization.gdxengine.render.RenderSettings.RenderQuality.HIGH;
import static com.talrerel.osmose.visualization.gdxengine.render.RenderSettings.RenderQuality.LOW;
import static com.talrerel.osmose.visualization.gdxengine.render.RenderSettings.RenderQuality.MEDIUM;

/**
 * Contains all shaders depending on the RenderQuality setting.
 **/
public final class QualityShaders implements ResolutionShaderSource {

  /** All resolution-related shaders. */
  private Map<RenderQuality, ResolutionShader> shaders = new EnumMap<>(RenderQuality.class);

  /** Builds the shaders for each render quality. */
  public QualityShaders() {

    // LOW uses the ShaderSources factories; the fragment factory gets helper function definitions
    // first and then a block that builds specularTerm. Fresnel_Schlick raises (1 - u) to the fifth
    // power in two steps: for u = 0.5, p = 0.25, then p *= 0.25 * 0.5 gives 0.03125, and the
    // result moves f0 toward f90 by that fraction. In GeometryTerm_Ashikhmin, the 0.05 keeps the
    // denominator above zero: with ndotv = ndotl = 0 it returns 20, and with both equal to 1 it
    // returns 1 / 4.05, about 0.247.
    shaders.put(LOW, new ResolutionShader(
        LOW,
        ShaderSources.vertexSource(),
        ShaderSources.fragmentSource(
            "vec3 Fresnel_Schlick(vec3 f0, float f90, float u) {                                \n" +
                "    float p = (1. - u) * (1. - u);                                                 \n" +
                "    p *= p * (1. - u);                                                             \n" +
                "    return f0 + ( f90 - f0 ) * p;                                                  \n" +
                "}                                                                                  \n" +
                "float DistributionTerm_Charlie(float roughness, float ndoth) {                     \n" +
                "    float invR = 1. / roughness;                                                   \n" +
                "    float cos2h = ndoth * ndoth;                                                   \n" +
                "    float sin2h = 1.09 - cos2h; //1.09f instead of 1.0f to avoid artefact          \n" +
                "    return (2. + invR) * pow(sin2h, invR * 0.5) / 3.14;                            \n" +
                "}                                                                                  \n" +
                "float GeometryTerm_Ashikhmin(float ndotv, float ndotl) {                           \n" +
                "    return 1. / (4. * (ndotl + ndotv - ndotl * ndotv) + 0.05);                     \n" +
                "}                                                                                  \n",
            "  //Maybe we can use the 0.5 as a parameters one day                               \n" +
                "    vec4 velvSpecular   = sqrt(0.25 * pow(specular, vec4(2.2)));                   \n" +
                "    vec4 reflection = 0.5 * clamp(getReflection(V, N) * (1.0 - (linRou * linRou)), vec4(0.), velvSpecular);\n" +
                "    #if defined(specularTextureFlag) || defined(specularColorFlag)                 \n" +
                "        float D         = DistributionTerm_Charlie(roughness, NdH);                \n" +
                "        float G         = GeometryTerm_Ashikhmin(NdV, NdL);                        \n" +
                "        vec3 F          = Fresnel_Schlick(velvSpecular.rgb, 1.0, VdH);             \n" +
                "        #ifdef specularCoeffFlag                                                   \n" +
                "            specularTerm.rgb   = u_specularCoeff * F * D * G * 3.14;               \n" +
                "        #else                                                                      \n" +
                "            specularTerm.rgb   = F * D * G * 3.14;                                 \n" +
                "        #endif                                                                     \n" +
                "    #endif                                                                         \n" +
                "    specularTerm.rgb += reflection.rgb;                                            \n"
        )
    ));

    // MEDIUM uses the ShaderSources2 factories with the same GLSL text. DistributionTerm_Charlie
    // divides by roughness, so it needs a nonzero roughness. For roughness 0.5 and ndoth 1: invR =
    // 2, sin2h = 1.09 - 1 = 0.09, pow(0.09, 1) = 0.09, giving (2 + 2) * 0.09 / 3.14, about 0.115.
    // For ndoth between -1 and 1, the 1.09 keeps sin2h at 0.09 or more, so pow always gets a
    // positive base.
    shaders.put(MEDIUM, new ResolutionShader(
        MEDIUM,
        ShaderSources2.vertexShader(),
        ShaderSources2.fragmentShader(
            "vec3 Fresnel_Schlick(vec3 f0, float f90, float u) {                                \n" +
                "    float p = (1. - u) * (1. - u);                                                 \n" +
                "    p *= p * (1. - u);                                                             \n" +
                "    return f0 + ( f90 - f0 ) * p;                                                  \n" +
                "}                                                                                  \n" +
                "float DistributionTerm_Charlie(float roughness, float ndoth) {                     \n" +
                "    float invR = 1. / roughness;                                                   \n" +
                "    float cos2h = ndoth * ndoth;                                                   \n" +
                "    float sin2h = 1.09 - cos2h; //1.09f instead of 1.0f to avoid artefact          \n" +
                "    return (2. + invR) * pow(sin2h, invR * 0.5) / 3.14;                            \n" +
                "}                                                                                  \n" +
                "float GeometryTerm_Ashikhmin(float ndotv, float ndotl) {                           \n" +
                "    return 1. / (4. * (ndotl + ndotv - ndotl * ndotv) + 0.05);                     \n" +
                "}                                                                                  \n",
            "  //Maybe we can use the 0.5 as a parameters one day                               \n" +
                "    vec4 velvSpecular   = sqrt(0.25 * pow(specular, vec4(2.2)));                   \n" +
                "    vec4 reflection = 0.5 * clamp(getReflection(V, N) * (1.0 - (linRou * linRou)), vec4(0.), velvSpecular);\n" +
                "    #if defined(specularTextureFlag) || defined(specularColorFlag)                 \n" +
                "        float D         = DistributionTerm_Charlie(roughness, NdH);                \n" +
                "        float G         = GeometryTerm_Ashikhmin(NdV, NdL);                        \n" +
                "        vec3 F          = Fresnel_Schlick(velvSpecular.rgb, 1.0, VdH);             \n" +
                "        #ifdef specularCoeffFlag                                                   \n" +
                "            specularTerm.rgb   = u_specularCoeff * F * D * G * 3.14;               \n" +
                "        #else                                                                      \n" +
                "            specularTerm.rgb   = F * D * G * 3.14;                                 \n" +
                "        #endif                                                                     \n" +
                "    #endif                                                                         \n" +
                "    specularTerm.rgb += reflection.rgb;                                            \n"
        )
    ));

    // HIGH uses the ShaderSource factories. The GLSL strings are identical in all three entries,
    // so a change meant for every quality must be made in each one. velvSpecular is sqrt(0.25 *
    // specular^2.2), so a specular of 1 gives 0.5; reflection is clamped between 0 and
    // velvSpecular, then halved. specularTerm.rgb is overwritten with F * D * G * 3.14, scaled by
    // u_specularCoeff when specularCoeffFlag is set, but only when a specular texture or color
    // flag is defined. Reflection is added in every case. The block needs V, N, NdH, NdV, NdL,
    // VdH, roughness, linRou, specular, specularTerm and getReflection in scope.
    shaders.put(HIGH, new ResolutionShader(
        HIGH,
        ShaderSource.createVertexShader(),
        ShaderSource.createFragmentShader(
            "vec3 Fresnel_Schlick(vec3 f0, float f90, float u) {                                \n" +
                "    float p = (1. - u) * (1. - u);                                                 \n" +
                "    p *= p * (1. - u);                                                             \n" +
                "    return f0 + ( f90 - f0 ) * p;                                                  \n" +
                "}                                                                                  \n" +
                "float DistributionTerm_Charlie(float roughness, float ndoth) {                     \n" +
                "    float invR = 1. / roughness;                                                   \n" +
                "    float cos2h = ndoth * ndoth;                                                   \n" +
                "    float sin2h = 1.09 - cos2h; //1.09f instead of 1.0f to avoid artefact          \n" +
                "    return (2. + invR) * pow(sin2h, invR * 0.5) / 3.14;                            \n" +
                "}                                                                                  \n" +
                "float GeometryTerm_Ashikhmin(float ndotv, float ndotl) {                           \n" +
                "    return 1. / (4. * (ndotl + ndotv - ndotl * ndotv) + 0.05);                     \n" +
                "}                                                                                  \n",
            "  //Maybe we can use the 0.5 as a parameters one day                               \n" +
                "    vec4 velvSpecular   = sqrt(0.25 * pow(specular, vec4(2.2)));                   \n" +
                "    vec4 reflection = 0.5 * clamp(getReflection(V, N) * (1.0 - (linRou * linRou)), vec4(0.), velvSpecular);\n" +
                "    #if defined(specularTextureFlag) || defined(specularColorFlag)                 \n" +
                "        float D         = DistributionTerm_Charlie(roughness, NdH);                \n" +
                "        float G         = GeometryTerm_Ashikhmin(NdV, NdL);                        \n" +
                "        vec3 F          = Fresnel_Schlick(velvSpecular.rgb, 1.0, VdH);             \n" +
                "        #ifdef specularCoeffFlag                                                   \n" +
                "            specularTerm.rgb   = u_specularCoeff * F * D * G * 3.14;               \n" +
                "        #else                                                                      \n" +
                "            specularTerm.rgb   = F * D * G * 3.14;                                 \n" +
                "        #endif                                                                     \n" +
                "    #endif                                                                         \n" +
                "    specularTerm.rgb += reflection.rgb;                                            \n"
        )
    ));

  }

  /**
   * Returns the instance built in the constructor, so repeated calls for one quality share one
   * ResolutionShader, and nothing is rebuilt when the quality changes.
   */
  @Override public final ResolutionShader forResolution(final RenderQuality newQuality) {
    // Only LOW, MEDIUM and HIGH are stored, so any other RenderQuality value fails here. Null
    // fails here too, because EnumMap.containsKey returns false for null, which gives an
    // IllegalArgumentException naming null rather than a NullPointerException.
    if (!this.shaders.containsKey(newQuality)) {
      throw new IllegalArgumentException("Unsuported resolution type : " + newQuality);
    }
    return this.shaders.get(newQuality);
  }

}
