/*
 * Checks, by string matching alone and with no GL, that ShadingModelShaders maps every
 * MaterialType to a source. For every RenderQuality, each source must yield a program with both
 * entry points and outputs, whose fragment stage reads only varyings the vertex stage declares.
 * Also checks where DEFAULT discards and that a null quality is refused.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrerel.engine.core.assets.loader.spec.Material2.MaterialType;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings.RenderQuality;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.config.ResolutionShader;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

/** Render settings: every shading model builds its GLSL program sources for every quality. */
public class ShadingModelShadersTest {
  /**
   * Captures the name in declarations such as varying vec2 v_uv; with exactly one word between
   * varying and the name, so a declaration with a precision qualifier is not counted.
   */
  private static final Pattern VARYING = Pattern.compile("varying\\s+\\w+\\s+(\\w+)\\s*;");

  private static Set<String> varyings(final String source) {
    final Set<String> names = new HashSet<>();
    final Matcher m = VARYING.matcher(source);
    while (m.find()) names.add(m.group(1));
    return names;
  }

  @Test
  public void everyModelAndQualityHasLinkableSources() {
    final ShadingModelShaders models = new ShadingModelShaders();
    // One entry per MaterialType value, so a missing or extra model fails here.
    assertEquals(MaterialType.values().length, models.shadersByModel.size());
    for (final Map.Entry<MaterialType, ResolutionShaderSource> model : models.shadersByModel.entrySet()) {
      for (final RenderQuality quality : RenderQuality.values()) {
        final ResolutionShader shader = model.getValue().forResolution(quality);
        final String where = model.getKey() + "/" + quality;
        assertEquals(where, quality, shader.quality);
        assertTrue(where, shader.vertexShader.contains("void main"));
        assertTrue(where, shader.fragmentShader.contains("void main"));
        assertTrue(where, shader.vertexShader.contains("gl_Position"));
        assertTrue(where, shader.fragmentShader.contains("gl_FragColor"));
        // Set difference: the names the fragment declares minus those the vertex declares must
        // leave nothing.
        final Set<String> missing = varyings(shader.fragmentShader);
        missing.removeAll(varyings(shader.vertexShader));
        assertTrue(where + " reads varyings the vertex stage never declares: " + missing, missing.isEmpty());
      }
    }
  }

  @Test
  public void defaultModelTestsAlphaBeforeMakingItOpaque() {
    final ResolutionShaderSource source = new ShadingModelShaders().shadersByModel.get(MaterialType.DEFAULT);
    for (final RenderQuality quality : RenderQuality.values()) {
      // When neither text occurs, both indexOf calls give -1 and the check fails; a fragment
      // without discard passes as long as the #ifndef is present.
      final String fragment = source.forResolution(quality).fragmentShader;
      // Without blending alpha becomes 1, so a cut-out is only discarded if tested before that.
      assertTrue(quality.toString(), fragment.indexOf("discard") < fragment.indexOf("#ifndef blendedFlag"));
    }
  }

  @Test
  public void unknownQualityIsRefused() {
    for (final ResolutionShaderSource source : new ShadingModelShaders().shadersByModel.values()) {
      try {
        // Only IllegalArgumentException counts as refusal; any other exception escapes and fails
        // the test.
        source.forResolution(null);
        fail(source.getClass().getSimpleName() + " accepted no quality");
      } catch (IllegalArgumentException expected) {
        // every source throws rather than returning no program
      }
    }
  }
}
