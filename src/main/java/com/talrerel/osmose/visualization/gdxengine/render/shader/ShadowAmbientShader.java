/*
 * Draws shadow-material meshes as a blended overlay whose color comes from the material's ambient
 * texture or ambient color, adjusted for saturation, contrast and luminosity in the fragment code.
 * canRender admits only such materials, and begin sets the blend mode and turns off depth writes.
 * render then draws each renderable with the texture or color program, and end turns blending off
 * and depth writes back on, so render calls must sit between begin and end. The adjustment values
 * come either from fixed presets or from RenderSettings, depending on the material's shade
 * version.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.talrerel.cache.bundle.Bundle2.FormatVersion;
import com.talrerel.scene.attribute.ShadeVersionAttribute;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.render.shader.material.BaseShader;

public final class ShadowAmbientShader implements Shader {

  /**
   * Used when the material has an ambient texture; the color program covers materials that have
   * only an ambient color.
   */
  private final ShaderProgram textureProgram;
  private final ShaderProgram colorProgram;
  /**
   * Set in begin; render reads the camera, and end restores GL state through the context.
   */
  private Camera camera;
  private RenderContext renderContext;

  public ShadowAmbientShader() {
    // The texture program's vertex code passes the first texture coordinate through. Its fragment
    // code computes luminance with weights that sum to 1, sets saturation as intensity + s·(color
    // − intensity) and contrast as 0.5 + k·(satColor − 0.5), then adds u_luminosity. Alpha is 1
    // minus the final luminance, so darker results are more opaque; a final gray of 0.2 gives
    // alpha 0.8.
    textureProgram = new ShaderProgram(
        "#ifdef GL_ES                                                                       \n"
            + "    precision highp float;                                                         \n"
            + "#endif                                                                             \n"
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
            + "attribute vec3 a_alignedNormal;                                        \n"
            + "varying vec2 v_texCoords;                                              \n"
            + "uniform mat4 u_world;                                                  \n"
            + "uniform mat4 u_projection;                                             \n"
            + "void main() {                                                          \n"
            + "    v_texCoords = a_texCoord0;                                         \n"
            + "    // world space position                                            \n"
            + "    vec4 worldPos = u_world * vec4(a_position, 1.0);                   \n"
            + "    // finish                                                          \n"
            + "    gl_Position = u_projection * worldPos;                             \n"
            + "}",
        "#ifdef GL_ES                                                                       \n"
            + "    precision highp float;                                                         \n"
            + "#endif                                                                             \n"
            + "varying vec2 v_texCoords;                                              \n"
            + "uniform sampler2D u_texture;                                           \n"
            + "uniform float u_saturation;                                             \n"
            + "uniform float u_contrast;                                               \n"
            + "uniform vec3 u_luminosity;                                             \n"
            + "void main() {                                                          \n"
            + "    vec3 color = texture2D(u_texture, v_texCoords).rgb;                \n"
            + "    vec3 LumCoeff = vec3(0.2125, 0.7154, 0.0721);                      \n"
            + "    vec3 AvgLumin = vec3(0.5, 0.5, 0.5);                               \n"
            + "    vec3 intensity = vec3(dot(color, LumCoeff));                       \n"
            + "    vec3 satColor = mix(intensity, color, u_saturation);               \n"
            + "    color = mix(AvgLumin, satColor, u_contrast);                       \n"
            + "    color += u_luminosity;                                             \n"
            + "    gl_FragColor = vec4(color, 1.0 - dot(vec3(0.2125, 0.7154, 0.0721), color));\n"
            + "}                                                                      \n");
    // A compile failure aborts construction with the compile log.
    if (!textureProgram.isCompiled()) {
      throw new GdxRuntimeException(textureProgram.getLog());
    }
    // Same math as the texture program, except that the base color is the u_color uniform rather
    // than a texture sample, so v_texCoords goes unused here. For example, with contrast 1.35 a
    // saturated component of 0.7 becomes 0.5 + 1.35·0.2 = 0.77 before luminosity is added.
    colorProgram = new ShaderProgram(
        "#ifdef GL_ES                                                                       \n"
            + "    precision highp float;                                                         \n"
            + "#endif                                                                             \n"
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
            + "attribute vec3 a_alignedNormal;                                        \n"
            + "varying vec2 v_texCoords;                                              \n"
            + "uniform mat4 u_world;                                                  \n"
            + "uniform mat4 u_projection;                                             \n"
            + "void main() {                                                          \n"
            + "    v_texCoords = a_texCoord0;                                         \n"
            + "    // world space position                                            \n"
            + "    vec4 worldPos = u_world * vec4(a_position, 1.0);                   \n"
            + "    // finish                                                          \n"
            + "    gl_Position = u_projection * worldPos;                             \n"
            + "}",
        "#ifdef GL_ES                                                                       \n"
            + "    precision highp float;                                                         \n"
            + "#endif                                                                             \n"
            + "varying vec2 v_texCoords;                                              \n"
            + "uniform vec4 u_color;                                                  \n"
            + "uniform float u_saturation;                                            \n"
            + "uniform float u_contrast;                                              \n"
            + "uniform vec3 u_luminosity;                                             \n"
            + "void main() {                                                          \n"
            + "    vec3 LumCoeff = vec3(0.2125, 0.7154, 0.0721);                      \n"
            + "    vec3 AvgLumin = vec3(0.5, 0.5, 0.5);                               \n"
            + "    vec3 intensity = vec3(dot(u_color.rgb, LumCoeff));                 \n"
            + "    vec3 satColor = mix(intensity, u_color.rgb, u_saturation);         \n"
            + "    vec3 finalColor =  mix(AvgLumin, satColor, u_contrast);            \n"
            + "    finalColor += u_luminosity;                                        \n"
            + "    gl_FragColor = vec4(finalColor.rgb, 1.0 - dot(vec3(0.2125, 0.7154, 0.0721), finalColor.rgb));\n"
            + "}                                                                      \n"
    );
    // Both programs must compile for the shader to be constructed.
    if (!colorProgram.isCompiled()) {
      throw new GdxRuntimeException(colorProgram.getLog());
    }
  }

  /**
   * Nothing to prepare beyond the programs built in the constructor.
   */
  @Override
  public void init() {
  }

  /**
   * Only the material named Material__Shadow qualifies, and only when it carries an ambient
   * texture or an ambient color. render depends on this, because when no texture is present it
   * reads the color without a null check.
   */
  @Override
  public boolean canRender(Renderable instance) {
    return instance.material.id.equals("Material__Shadow") && (instance.material.has(TextureAttribute.Ambient)
        || instance.material.has(ColorAttribute.Ambient));
  }

  /**
   * The blend mode depends on global settings read once per pass, so toggling reflections or
   * shadows during a pass only takes effect at the next begin.
   */
  @Override
  public void begin(final Camera camera, final RenderContext context) {
    this.camera = camera;
    this.renderContext = context;
    // With reflections and shadows both on, the overlay alpha-blends using the alpha computed in
    // the fragment code. Otherwise GL_ZERO with GL_SRC_COLOR multiplies the framebuffer by the
    // shader's color and ignores alpha, so the overlay can only darken wherever its components
    // stay at or below 1.
    if (RenderSettings.getInstance().reflectionsEnabled
        && RenderSettings.getInstance().shadowsEnabled) {
      context.setBlending(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    } else {
      context.setBlending(true, GL20.GL_ZERO, GL20.GL_SRC_COLOR);
    }
    // Depth writes are off so the overlay does not hide geometry drawn after it; depth testing
    // itself is left as the context has it.
    context.setDepthMask(false);
  }

  @Override
  public void render(final Renderable renderable) {
    // Either attribute may be absent; when both are present the texture wins and the color is
    // ignored.
    final TextureAttribute t =
        renderable.material.get(TextureAttribute.class, TextureAttribute.Ambient);
    final ColorAttribute c =
        renderable.material.get(ColorAttribute.class, ColorAttribute.Ambient);
    final ShaderProgram program = t != null ? textureProgram : colorProgram;
    program.begin();
    // The world transform is copied before upload, and camera.combined supplies projection times
    // view, so u_projection here already includes the view.
    program.setUniformMatrix("u_world", renderable.worldTransform.cpy());
    program.setUniformMatrix("u_projection", camera.combined);
    if (t != null) {
      // The ambient texture goes to unit 0, and the sampler is pointed at that unit.
      t.textureDescription.texture.bind(0);
      program.setUniformi("u_texture", 0);
    } else {
      // Reached only when there is no texture, so c must be present here; canRender guarantees it
      // for every renderable it accepted.
      program.setUniformf("u_color", c.color.r, c.color.g, c.color.b, c.color.a);
    }

    // Newer shade versions use fixed presets instead of the global render settings
    if (renderable.material.has(ShadeVersionAttribute.shadeVersionType)
        && renderable.material.get(IntAttribute.class, ShadeVersionAttribute.shadeVersionType)
        .value >= FormatVersion.VERSION_3.getVersion()) {
      // A material whose shade version is at or above VERSION_3 gets saturation and contrast of
      // 1.35 and BaseShader's default ambient as luminosity. A material without the attribute
      // takes the settings branch.
      program.setUniformf("u_saturation", 1.35f);
      program.setUniformf("u_contrast", 1.35f);
      program.setUniformf("u_luminosity",
          BaseShader.defaultAmbient.x, BaseShader.defaultAmbient.y, BaseShader.defaultAmbient.z);
    } else {
      // Older or unversioned materials follow the live RenderSettings values, so changes there
      // show up on the next draw.
      program.setUniformf("u_saturation", RenderSettings.getInstance().maxExposure);
      program.setUniformf("u_contrast", RenderSettings.getInstance().exposure);
      program.setUniformf("u_luminosity",
          RenderSettings.getInstance().ambientColor.x,
          RenderSettings.getInstance().ambientColor.y,
          RenderSettings.getInstance().ambientColor.z);
    }

    // Draws only this mesh part's range, using its own primitive type, offset and size rather than
    // the whole mesh.
    renderable.meshPart.mesh.render(program, renderable.meshPart.primitiveType,
        renderable.meshPart.offset, renderable.meshPart.size);
    program.end();
  }

  @Override
  public void end() {
    // Undoes begin by turning blending off and depth writes back on, so later shaders start from
    // that state; it relies on the context stored in begin.
    renderContext.setBlending(false, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    renderContext.setDepthMask(true);
  }

  /**
   * No ordering preference relative to other shaders.
   */
  @Override
  public int compareTo(Shader other) {
    return 0;
  }

  /**
   * Frees both GPU programs; the shader cannot draw afterward.
   */
  @Override
  public void dispose() {
    textureProgram.dispose();
    colorProgram.dispose();
  }
}
