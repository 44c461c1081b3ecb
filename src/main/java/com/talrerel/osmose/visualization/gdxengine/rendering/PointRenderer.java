/*
 * Draws up to 1000 points as GL_POINTS in one flat color. The constructor compiles a minimal
 * shader and preloads a zero-filled position mesh. updatePoints refills that mesh from a float
 * buffer after transforming and scaling each point, and render draws it with the camera's combined
 * matrix. Point size and color are static, so their setters affect every instance.
 */
package com.talrerel.osmose.visualization.gdxengine.rendering;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public final class PointRenderer {

  private String vertexSource =
      "" + "precision mediump float; \n"
          + "uniform mat4 u_ModelViewProjection;" + "uniform vec4 u_Color; \n"
          + "uniform float u_PointSize; \n" + "attribute vec4 a_position; \n"
          + "varying vec4 v_Color; \n" + "void main() \n" + "{ \n" + " v_Color = u_Color; \n"
          + " gl_Position = u_ModelViewProjection * a_position; \n"
          + " gl_PointSize = u_PointSize; \n" + "} \n";

  private String fragmentSource =
      "" + "precision mediump float; \n" + "varying vec4 v_Color; \n"
          + "void main()                 \n" + "{                           \n"
          + "  gl_FragColor = v_Color;    \n" + "}";

  // Point size in pixels
  private static float pointSize = (float) Math.ceil(Gdx.graphics.getWidth() * 0.006f);
  private static Color color = Color.BLUE;

  // Mesh that holds the current points to display
  public Mesh mesh;

  public final ShaderProgram shader;

  /**
   * Creates a PointRenderer with an empty mesh of 1000 points.
   */
  public PointRenderer() {
    shader = new ShaderProgram(vertexSource, fragmentSource);
    if (!shader.isCompiled()) {
      Gdx.app.error("Shader compilation failed ", shader.getLog());
    }

    // The mesh is sized for 3000 vertices and indices, but only 1000 positions (3000 floats) are
    // loaded, both here and by updatePoints.
    mesh = new Mesh(false, 3 * 1000, 3 * 1000, VertexAttribute.Position());
    final FloatBuffer f = FloatBuffer.allocate(3 * 1000);
    mesh.setVertices(f.array());

  }

  /**
   * Replaces the default, which is computed once when the class loads as the screen width times
   * 0.006 rounded up, e.g. 12 pixels on a 1920-wide screen.
   */
  public static void setPointSize(float pointSize) {
    PointRenderer.pointSize = pointSize;
  }

  public static void setColor(Color color) {
    PointRenderer.color = color;
  }

  /** Renders the current list of vertices to display */
  public final synchronized void render(final Camera camera) {
    if (mesh != null) {
      shader.begin();
      shader.setUniformMatrix("u_ModelViewProjection", camera.combined);
      shader.setUniform4fv("u_Color", new float[] { color.r, color.g, color.b, 0 }, 0, 4);
      shader.setUniformf("u_PointSize", pointSize);
      mesh.render(shader, GL20.GL_POINTS);
      shader.end();
    }
  }

  /** Copies up to 1000 points from the buffer, transformed by m and scaled by 1000, into the mesh. */
  public final synchronized void updatePoints(final FloatBuffer buffer, final int stride, final Matrix4 m) {
    if (mesh != null) {
      int max = 1000;
      final FloatBuffer f = FloatBuffer.allocate(3 * max);
      final FloatBuffer b = buffer;
      ((Buffer) f).rewind();
      ((Buffer) b).rewind();
      final Vector3 tmp = new Vector3();
      int count = 0;
      // Each pass reads three floats, so the buffer should hold whole groups of three, or four
      // with stride 4; a trailing partial group makes get throw BufferUnderflowException.
      while (b.hasRemaining() && count < max) {
        tmp.x = b.get();
        tmp.y = b.get();
        tmp.z = b.get();
        tmp.mul(m);
        // Coordinates are multiplied by 1000 after the transform, e.g. a point at (0.5,0,0) under
        // the identity matrix is stored as (500,0,0).
        f.put(tmp.x * 1000);
        f.put(tmp.y * 1000);
        f.put(tmp.z * 1000);
        // Only a stride of exactly 4 skips a fourth float; any other value is read as packed xyz.
        if (stride == 4) {
          b.get();
        }
        count++;
      }
      // The whole 3000-float array is written, so slots past count hold zeros; the indices built
      // below limit drawing to the first count points.
      mesh.updateVertices(0, f.array());

      final short[] indices = new short[count];
      for (short i = 0; i < indices.length; ++i) {
        indices[i] = i;
      }
      mesh.setIndices(indices);
    }
  }

}
