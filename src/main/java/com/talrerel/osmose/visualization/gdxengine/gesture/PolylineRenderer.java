/*
 * Draws a polyline over an actor with a ShapeRenderer, pausing the caller's Batch while it does
 * so. Subclasses supply sizes, colors and a DrawMode. draw paints three layers in order: filled
 * triangles (FILLED_SHAPE only), then line segments, then a dot at each point, so each layer sits
 * on top of the one before. The renderer stays null, and draw does nothing, until resetRenderer
 * creates one.
 */
package com.talrerel.osmose.visualization.gdxengine.gesture;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;

import java.util.List;

public abstract class PolylineRenderer implements Disposable {
  /**
   * Sizes and colors are read once, at construction. Width and radius are scaled by screen
   * density, so a line width of 2 on a density-2 screen draws 4 units wide.
   */
  private final float lineWidth = getLineWidth() * Gdx.graphics.getDensity();
  private final float pointRadius = getPointRadius() * Gdx.graphics.getDensity();
  private final Color fillColor = getFillColor();
  private final Color lineColor = getLineColor();
  private final Color pointColor = getPointColor();
  /**
   * Package-private and null until resetRenderer runs.
   */
  ShapeRenderer renderer;

  public final void draw(
    final Batch batch,
    final Actor actor,
    final List<Vector2> points,
    final float[] polygon,
    final short[] triangleIndices
  ) {
    if (!points.isEmpty() && renderer != null) {
      // The batch is ended so the ShapeRenderer can draw, and it is begun again at the end. The
      // shapes reuse the batch's matrices, moved to the actor's position, so points are given in
      // actor-local coordinates.
      batch.end();
      renderer.setProjectionMatrix(batch.getProjectionMatrix());
      renderer.setTransformMatrix(batch.getTransformMatrix());
      renderer.translate(actor.getX(), actor.getY(), 0);
      // Blending lets translucent colors show what lies beneath.
      Gdx.gl.glEnable(GL20.GL_BLEND);
      Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
      renderer.begin(ShapeRenderer.ShapeType.Filled);
      final boolean fill = getDrawMode().equals(DrawMode.FILLED_SHAPE);
      if (fill) {
        if (triangleIndices != null && polygon != null) {
          renderer.setColor(fillColor);
          for (int i = 0; i < triangleIndices.length / 3; i++) {
            // Indices count vertices while polygon holds flat x,y pairs, so each index is doubled:
            // vertex 3 reads polygon[6] and polygon[7].
            final short index1 = (short) (triangleIndices[i * 3] * 2);
            final short index2 = (short) (triangleIndices[i * 3 + 1] * 2);
            final short index3 = (short) (triangleIndices[i * 3 + 2] * 2);
            // Triangles with a vertex outside polygon are skipped.
            if (index1 < polygon.length && index2 < polygon.length && index3 < polygon.length) {
              renderer.triangle(
                polygon[index1],
                polygon[index1 + 1],
                polygon[index2],
                polygon[index2 + 1],
                polygon[index3],
                polygon[index3 + 1]
              );
            }
          }
        }
      }
      renderer.setColor(lineColor);
      boolean close = true;
      // close becomes false when the last point repeats the first.
      if (points.get(0).equals(points.get(points.size() - 1))) {
        close = false;
      }
      // In LINES mode a closed polyline stops one segment earlier.
      for (int i = 0; i < points.size() - (fill || close ? 1 : 2); i++) {
        // FILLED_SHAPE draws every segment; LINES draws only even-numbered ones, as separate
        // pairs. With five distinct points, i runs 0 to 3 and segments 0–1 and 2–3 are drawn.
        if (fill || i % 2 == 0) {
          renderer.rectLine(points.get(i), points.get(i + 1), lineWidth);
        }
      }
      renderer.setColor(pointColor);
      for (final Vector2 point : points) {
        renderer.circle(point.x, point.y, pointRadius);
      }
      renderer.end();
      batch.begin();
    }
  }

  /**
   * Drops the current ShapeRenderer, if any, and makes a new one for the stage now attached.
   */
  final void resetRenderer() {
    // The old renderer is disposed first so its GL resources are freed before it is replaced.
    dispose();
    renderer = new ShapeRenderer();
  }

  @Override
  public void dispose() {
    if (renderer != null) {
      renderer.dispose();
    }
  }

  protected abstract float getLineWidth();

  protected abstract float getPointRadius();

  protected abstract Color getFillColor();

  protected abstract Color getLineColor();

  protected abstract Color getPointColor();

  protected abstract DrawMode getDrawMode();

  public enum DrawMode {FILLED_SHAPE, LINES}
}
