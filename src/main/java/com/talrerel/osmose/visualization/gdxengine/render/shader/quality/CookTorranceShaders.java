/*
 * Builds and serves, for each render quality level, the fragment code for microfacet specular
 * lighting made of a GGX-style distribution term, a Schlick Fresnel term and a geometry term. The
 * constructor fills an EnumMap with one ResolutionShader each for LOW, MEDIUM and HIGH. Each entry
 * pairs a vertex source with a fragment source built from two GLSL strings: the first defines
 * helper functions, and the second holds statements that compute specularTerm and may adjust
 * alpha. All three levels insert identical GLSL and differ only in which builder wraps it, and
 * forResolution then looks a level up in the filled map.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.quality;

import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings.RenderQuality;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.config.ResolutionShader;
import com.talrerel.osmose.visualization.gdxengine.render.shader.sources.ShaderSource;
import com.talrerel.osmose.visualization.gdxengine.render.shader.sources.ShaderSources;
import com.talrerel.osmose.visualization.gdxengine.render.shader.sources.ShaderSources2;
import java.util.EnumMap;
import java.util.Map;

/**
 * The class is final and its map private, so once construction finishes the set of levels and
 * their sources cannot change through this class.
 */
public final class CookTorranceShaders implements ResolutionShaderSource {
  /**
   * Holds one prebuilt shader per quality level. Only the constructor fills it and only
   * forResolution reads it. Because it is an EnumMap, containsKey(null) returns false instead of
   * throwing.
   */
  private Map<RenderQuality, ResolutionShader> shadersByResolution =
      new EnumMap<>(RenderQuality.class);

  /** Default constructor. */
  public CookTorranceShaders() {
    // LOW wraps the text with the ShaderSources builders. Fresnel_Schlick blends f0 toward f90 by
    // (1 - u)^5: f0 0.04, f90 1.0 and u 0.5 give 0.04 + 0.96 * 0.03125 = 0.07.
    // DistributionTerm_GGX returns m^2 / (f^2 * 3.14 + 0.005) with f = NdotH^2 * m^2 + 1 -
    // NdotH^2. NdotH 1.0 and m 0.5 give f 0.25 and 0.25 / 0.20125, about 1.24, and the 0.005 keeps
    // that divisor above zero. PartialGeometryTerm_GGX forms tan2 = (1 - VdH^2) / (VdH^2 + 0.005);
    // VdH 1.0 makes tan2 0 and the result chi * 2 / 2.
    shadersByResolution.put(
        RenderQuality.LOW,
        new ResolutionShader(
            RenderQuality.LOW,
            ShaderSources.vertexSource(),
            ShaderSources.fragmentSource(
                "vec3 Fresnel_Schlick(vec3 f0, float f90, float u) {                        \n"
                    + "    return f0 + ( f90 - f0 ) * pow(1. - u , 5.);                           \n"
                    + "}                                                                          \n"
                    + "float chi_GGX(float v) {                                                   \n"
                    + "    return v > 0.0 ? 1.0 : 0.0;                                            \n"
                    + "}                                                                          \n"
                    + "float PartialGeometryTerm_GGX(float VdH, float VdN, float alpha) {         \n"
                    + "    float chi = chi_GGX(max(VdH, 0.005) / max(VdN, 0.005));                \n"
                    + "    VdH = VdH * VdH;                                                       \n"
                    + "    float tan2 = (1. - VdH)/(VdH + 0.005);                                 \n"
                    + "    return (chi * 2.) / (1. + sqrt(1. + alpha * alpha * tan2));            \n"
                    + "}                                                                          \n"
                    + "float DistributionTerm_GGX( float NdotH , float m ) {                      \n"
                    + "    float m2 = m * m ;                                                     \n"
                    + "    float NdotH2 = NdotH * NdotH;                                          \n"
                    + "    float f = NdotH2 * m2 + (1. - NdotH2);                                 \n"
                    + "    return m2 / (f * f * 3.14 + 0.005);                                    \n"
                    + "}                                                                          \n",
                "    #if (defined(specularTextureFlag) || defined(specularColorFlag))       \n"
                    + "        float D         = DistributionTerm_GGX(NdH, roughness);            \n"
                    + "        float G         = PartialGeometryTerm_GGX(VdH, NdV, roughness) *   \n"
                    + "                          PartialGeometryTerm_GGX(LdH, NdL, roughness);    \n"
                    + "        vec3 F          = Fresnel_Schlick(specular.rgb, 1.0, LdH);         \n"
                    + "        #ifdef specularCoeffFlag                                           \n"
                    + "            specularTerm.rgb =                                             \n"
                    + "               u_specularCoeff * D * G * F / (4. * NdL * NdV);             \n"
                    + "        #else                                                              \n"
                    + "            specularTerm.rgb = D * G * F / (4. * NdL * NdV + 0.05);        \n"
                    + "        #endif                                                             \n"
                    + "        #ifndef alphaMaskFlag                                              \n"
                    + "            alpha = max(dot(specularTerm.rgb, vec3(0.33)), alpha);         \n"
                    + "        #endif                                                             \n"
                    + "    #endif                                                                 \n"
                    + "    //Maybe we can use the 0.5 as a parameters one day                     \n"
                    + "    vec4 reflection = 0.5 *"
                    + "        clamp("
                    + "           getReflection(V, N) * (1.0 - (linRou * linRou)),"
                    + "           vec4(0.),"
                    + "           specular"
                    + "       );                                                                  \n"
                    + "    specularTerm.rgb += reflection.rgb;                                    \n")));
    // MEDIUM wraps the same GLSL with the ShaderSources2 builders. The second string uses NdH,
    // VdH, NdV, LdH, NdL, roughness, specular, specularTerm, alpha, linRou, V, N and getReflection
    // without declaring them, so the builder's template must supply them where the text lands or
    // the shader fails to compile. D * G * F over 4 * NdL * NdV is computed only when
    // specularTextureFlag or specularColorFlag is defined. Without specularCoeffFlag, 0.05 is
    // added to that divisor, so an NdL or NdV of 0 still divides by 0.05. G multiplies the
    // view-side and light-side geometry terms, and F uses LdH with f90 fixed at 1.0.
    shadersByResolution.put(
        RenderQuality.MEDIUM,
        new ResolutionShader(
            RenderQuality.MEDIUM,
            ShaderSources2.vertexShader(),
            ShaderSources2.fragmentShader(
                "vec3 Fresnel_Schlick(vec3 f0, float f90, float u) {                        \n"
                    + "    return f0 + ( f90 - f0 ) * pow(1. - u , 5.);                           \n"
                    + "}                                                                          \n"
                    + "float chi_GGX(float v) {                                                   \n"
                    + "    return v > 0.0 ? 1.0 : 0.0;                                            \n"
                    + "}                                                                          \n"
                    + "float PartialGeometryTerm_GGX(float VdH, float VdN, float alpha) {         \n"
                    + "    float chi = chi_GGX(max(VdH, 0.005) / max(VdN, 0.005));                \n"
                    + "    VdH = VdH * VdH;                                                       \n"
                    + "    float tan2 = (1. - VdH)/(VdH + 0.005);                                 \n"
                    + "    return (chi * 2.) / (1. + sqrt(1. + alpha * alpha * tan2));            \n"
                    + "}                                                                          \n"
                    + "float DistributionTerm_GGX( float NdotH , float m ) {                      \n"
                    + "    float m2 = m * m ;                                                     \n"
                    + "    float NdotH2 = NdotH * NdotH;                                          \n"
                    + "    float f = NdotH2 * m2 + (1. - NdotH2);                                 \n"
                    + "    return m2 / (f * f * 3.14 + 0.005);                                    \n"
                    + "}                                                                          \n",
                "    #if (defined(specularTextureFlag) || defined(specularColorFlag))       \n"
                    + "        float D         = DistributionTerm_GGX(NdH, roughness);            \n"
                    + "        float G         = PartialGeometryTerm_GGX(VdH, NdV, roughness) *   \n"
                    + "                          PartialGeometryTerm_GGX(LdH, NdL, roughness);    \n"
                    + "        vec3 F          = Fresnel_Schlick(specular.rgb, 1.0, LdH);         \n"
                    + "        #ifdef specularCoeffFlag                                           \n"
                    + "            specularTerm.rgb =                                             \n"
                    + "               u_specularCoeff * D * G * F / (4. * NdL * NdV);             \n"
                    + "        #else                                                              \n"
                    + "            specularTerm.rgb = D * G * F / (4. * NdL * NdV + 0.05);        \n"
                    + "        #endif                                                             \n"
                    + "        #ifndef alphaMaskFlag                                              \n"
                    + "            alpha = max(dot(specularTerm.rgb, vec3(0.33)), alpha);         \n"
                    + "        #endif                                                             \n"
                    + "    #endif                                                                 \n"
                    + "    //Maybe we can use the 0.5 as a parameters one day                     \n"
                    + "    vec4 reflection = 0.5 *"
                    + "        clamp("
                    + "           getReflection(V, N) * (1.0 - (linRou * linRou)),"
                    + "           vec4(0.),"
                    + "           specular"
                    + "       );                                                                  \n"
                    + "    specularTerm.rgb += reflection.rgb;                                    \n")));
    // HIGH wraps the same GLSL with the ShaderSource builders. Unless alphaMaskFlag is defined,
    // alpha is raised to the highlight's channel sum times 0.33: specularTerm rgb (0.9, 0.6, 0.3)
    // gives 0.594, so an alpha of 0.4 becomes 0.594 while 0.8 stays. The reflection sits outside
    // the specular flags and is added even with no specular input. getReflection(V, N) is scaled
    // by 1 - linRou^2 (linRou 0.5 gives 0.75), clamped per channel between 0 and specular, then
    // halved.
    shadersByResolution.put(
        RenderQuality.HIGH,
        new ResolutionShader(
            RenderQuality.HIGH,
            ShaderSource.createVertexShader(),
            ShaderSource.createFragmentShader(
                "vec3 Fresnel_Schlick(vec3 f0, float f90, float u) {                        \n"
                    + "    return f0 + ( f90 - f0 ) * pow(1. - u , 5.);                           \n"
                    + "}                                                                          \n"
                    + "float chi_GGX(float v) {                                                   \n"
                    + "    return v > 0.0 ? 1.0 : 0.0;                                            \n"
                    + "}                                                                          \n"
                    + "float PartialGeometryTerm_GGX(float VdH, float VdN, float alpha) {         \n"
                    + "    float chi = chi_GGX(max(VdH, 0.005) / max(VdN, 0.005));                \n"
                    + "    VdH = VdH * VdH;                                                       \n"
                    + "    float tan2 = (1. - VdH)/(VdH + 0.005);                                 \n"
                    + "    return (chi * 2.) / (1. + sqrt(1. + alpha * alpha * tan2));            \n"
                    + "}                                                                          \n"
                    + "float DistributionTerm_GGX( float NdotH , float m ) {                      \n"
                    + "    float m2 = m * m ;                                                     \n"
                    + "    float NdotH2 = NdotH * NdotH;                                          \n"
                    + "    float f = NdotH2 * m2 + (1. - NdotH2);                                 \n"
                    + "    return m2 / (f * f * 3.14 + 0.005);                                    \n"
                    + "}                                                                          \n",
                "    #if (defined(specularTextureFlag) || defined(specularColorFlag))       \n"
                    + "        float D         = DistributionTerm_GGX(NdH, roughness);            \n"
                    + "        float G         = PartialGeometryTerm_GGX(VdH, NdV, roughness) *   \n"
                    + "                          PartialGeometryTerm_GGX(LdH, NdL, roughness);    \n"
                    + "        vec3 F          = Fresnel_Schlick(specular.rgb, 1.0, LdH);         \n"
                    + "        #ifdef specularCoeffFlag                                           \n"
                    + "            specularTerm.rgb =                                             \n"
                    + "               u_specularCoeff * D * G * F / (4. * NdL * NdV);             \n"
                    + "        #else                                                              \n"
                    + "            specularTerm.rgb = D * G * F / (4. * NdL * NdV + 0.05);        \n"
                    + "        #endif                                                             \n"
                    + "        #ifndef alphaMaskFlag                                              \n"
                    + "            alpha = max(dot(specularTerm.rgb, vec3(0.33)), alpha);         \n"
                    + "        #endif                                                             \n"
                    + "    #endif                                                                 \n"
                    + "    //Maybe we can use the 0.5 as a parameters one day                     \n"
                    + "    vec4 reflection = 0.5 *"
                    + "        clamp("
                    + "           getReflection(V, N) * (1.0 - (linRou * linRou)),"
                    + "           vec4(0.),"
                    + "           specular"
                    + "       );                                                                  \n"
                    + "    specularTerm.rgb += reflection.rgb;                                    \n")));
  }

  /**
   * Returns the stored shader for a level, the same instance on every call, since the map is
   * filled once and never replaced. Any level without an entry, including null, raises
   * IllegalArgumentException naming the value rather than returning null.
   */
  @Override
  public final ResolutionShader forResolution(final RenderQuality resolution) {
    // The containsKey check comes first so that a missing level fails here instead of returning
    // null to the caller.
    if (!shadersByResolution.containsKey(resolution)) {
      throw new IllegalArgumentException("Unsuported resolution type : " + resolution);
    } else {
      return shadersByResolution.get(resolution);
    }
  }
}
