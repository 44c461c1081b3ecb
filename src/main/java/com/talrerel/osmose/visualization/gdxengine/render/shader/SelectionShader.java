/*
 * Highlights selected objects by drawing their meshes again in one solid color taken from
 * SceneController, using one of two GLSL programs built in the constructor. The extrude program
 * pushes each vertex out along its transformed aligned normal by an amount that grows with camera
 * distance and pass opacity, which gives a shell around the object. The flat program instead
 * shifts vertices toward the camera. A caller sets options, picks useExtrusion, calls begin with
 * the camera and render context, then calls render for each renderable. Shadow materials are
 * skipped, and so are blended materials when the pass has no depth test.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.talrerel.engine.plugin.pipeline.RenderPipeline.PassOptions;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class SelectionShader implements Shader {

  /**
   * Scratch matrix shared by every instance because it is static; render overwrites it with the
   * inverse transpose of each renderable's world transform just before uploading it, so its
   * contents only mean something right after that call.
   */
  private final static Matrix3 normalMatrix = new Matrix3();
  private final ShaderProgram extrudeProgram;
  private final ShaderProgram flatProgram;
  /**
   * Read on every render call to choose between the extrude and flat programs, so changing it
   * between calls switches programs partway through a pass.
   */
  public boolean useExtrusion = true;
  /**
   * Must be assigned before render runs, since render reads depthTest and opacity from it without
   * a null check.
   */
  public PassOptions options;
  /**
   * Both this and the context are captured in begin and used by render, so begin has to come first
   * in each pass.
   */
  private Camera camera;
  private RenderContext renderContext;

  public SelectionShader() {
    // In the extrude vertex code the offset is u_scale times the vertex's distance to the camera,
    // along the transformed aligned normal, so the shell stays about the same width on screen as
    // the object moves away. For example, u_scale 0.05 at distance 20 moves a vertex 1 unit if the
    // transformed normal has unit length. The fragment code writes u_selectionColor unchanged.
    extrudeProgram = new ShaderProgram(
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
            + "uniform mat4 u_world;                                                  \n"
            + "uniform mat4 u_projection;                                             \n"
            + "uniform mat3 u_normalTrans;                                            \n"
            + "uniform float u_scale;                                                 \n"
            + "uniform vec3 u_camPos;                                                 \n"
            + "void main() {                                                          \n"
            + "    // world space position                                            \n"
            + "    vec4 worldPos = u_world * vec4(a_position, 1.0);                   \n"
            + "    worldPos.xyz += u_scale * distance(worldPos.xyz, u_camPos) * (u_normalTrans * normalize(a_alignedNormal));\n"
            + "    // finish                                                          \n"
            + "    gl_Position = u_projection * worldPos;                             \n"
            + "}",
        "#ifdef GL_ES                                                                       \n"
            + "    precision highp float;                                                         \n"
            + "#endif                                                                             \n"
            + "uniform vec4 u_selectionColor;                                         \n"
            + "void main() {                                                          \n"
            + "    gl_FragColor = u_selectionColor;                                   \n"
            + "}                                                                      \n"
    );

    // A failed compile aborts construction with the compile log instead of leaving a program that
    // draws nothing.
    if (!extrudeProgram.isCompiled()) {
      throw new GdxRuntimeException(extrudeProgram.getLog());
    }

    // The flat variant moves each vertex a fixed 0.4 world units toward the camera so it wins the
    // depth test against the surface it covers. It declares the same uniforms as the extrude
    // program, but render sets u_normalTrans and u_scale only when extruding, since they go unused here.
    flatProgram = new ShaderProgram(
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
            + "uniform mat4 u_world;                                                  \n"
            + "uniform mat4 u_projection;                                             \n"
            + "uniform mat3 u_normalTrans;                                            \n"
            + "uniform float u_scale;                                                 \n"
            + "uniform vec3 u_camPos;                                                 \n"
            + "void main() {                                                          \n"
            + "    // world space position                                            \n"
            + "    vec4 worldPos = u_world * vec4(a_position, 1.0);                   \n"
            + "    worldPos.xyz += 0.4 * normalize(u_camPos - worldPos.xyz);\n"
            + "    // finish                                                          \n"
            + "    gl_Position = u_projection * worldPos;                             \n"
            + "}",
        "#ifdef GL_ES                                                                       \n"
            + "    precision highp float;                                                         \n"
            + "#endif                                                                             \n"
            + "uniform vec4 u_selectionColor;                                         \n"
            + "void main() {                                                          \n"
            + "    gl_FragColor = u_selectionColor;                                   \n"
            + "}                                                                      \n"
    );

    // Same check for the flat program; both must compile for the shader to be constructed.
    if (!flatProgram.isCompiled()) {
      throw new GdxRuntimeException(flatProgram.getLog());
    }
  }

  /**
   * Nothing to set up here because both programs are compiled in the constructor.
   */
  @Override
  public void init() {
  }

  /**
   * Only stores the camera and context; no GL state changes until render.
   */
  @Override
  public void begin(Camera camera, RenderContext renderContext) {
    this.camera = camera;
    this.renderContext = renderContext;
  }

  @Override
  final public void render(final Renderable renderable) {
    // With depth testing off for the pass, blended materials are left out entirely.
    if (!options.depthTest && renderable.material.has(BlendingAttribute.Type)) {
      return;
    }
    // Renderables with the shadow material id get no highlight, and render does nothing for them,
    // not even the cull face reset at the end.
    if (!renderable.material.id.equals("Material__Shadow")) {
      // A negative determinant means a mirrored transform, which flips the winding order
      if (!useExtrusion && renderable.worldTransform.det3x3() < 0) {
        // Only the flat path flips culling; the extrude path keeps whatever cull face the context
        // already has.
        renderContext.setCullFace(GL20.GL_FRONT);
      }
      final ShaderProgram program;
      if (useExtrusion) {
        program = extrudeProgram;
      } else {
        program = flatProgram;
      }
      program.begin();
      // A copy of the world transform is uploaded, so the renderable's own matrix is left
      // untouched.
      program.setUniformMatrix("u_world", renderable.worldTransform.cpy());
      // camera.combined already holds projection times view, so the shader needs no separate view
      // matrix.
      program.setUniformMatrix("u_projection", camera.combined);
      if (useExtrusion) {
        // The inverse transpose of the world transform's 3x3 part keeps normals perpendicular to
        // surfaces under non-uniform scale, and a pure rotation gives back the same matrix. A
        // transform with zero determinant makes inv throw.
        program.setUniformMatrix("u_normalTrans",
            normalMatrix.set(renderable.worldTransform).inv().transpose());
      }
      // The highlight color is read from SceneController once for each of the four components and
      // is used by both programs.
      program.setUniformf("u_selectionColor", SceneController.getHighlightColor().red,
          SceneController.getHighlightColor().green, SceneController.getHighlightColor().blue,
          SceneController.getHighlightColor().alpha);
      // The scale grows with opacity and shrinks as the far plane grows. For example, opacity 0.5
      // with far 1000 gives 0.05. The value is set only on the extrude program, because the flat
      // vertex code does not use it.
      if (useExtrusion) {
        program.setUniformf("u_scale", options.opacity / camera.far * 100);
      }
      // Both programs read the camera position: the extrude code uses it for distance scaling and
      // the flat code for the direction toward the camera.
      program.setUniformf("u_camPos", camera.position);
      // Draws only this mesh part's range with the bound program.
      renderable.meshPart.render(program);
      program.end();

      // Back-face culling is restored after every drawn renderable, which undoes the front-face
      // flip so the next renderable and later passes start from GL_BACK.
      renderContext.setCullFace(GL20.GL_BACK);
    }
  }

  @Override
  public void end() {
  }

  /**
   * No ordering preference relative to other shaders.
   */
  @Override
  public int compareTo(Shader other) {
    return 0;
  }

  /**
   * Accepts every renderable; filtering by material happens inside render instead.
   */
  @Override
  public boolean canRender(Renderable instance) {
    return true;
  }

  /**
   * Frees both GPU programs; render must not be called afterward.
   */
  @Override
  public void dispose() {
    flatProgram.dispose();
    extrudeProgram.dispose();
  }
}
