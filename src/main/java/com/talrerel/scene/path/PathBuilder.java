/*
 * Records path commands as lists of points: beginPath starts a fresh list and resets the cursor to
 * the origin, each drawing call appends a new point and moves the cursor there, and endPath stores
 * the list in subPaths. Curves are flattened into a straight line to their control point. Drawing
 * calls need beginPath first, since currentPath is only created there.
 */
package com.talrerel.scene.path;

import com.talrerel.util.collections.InnerArray;
import com.talrerel.core.graphics.math.vector.vec2.Vector22;
import java.util.Iterator;

/**
 * Imperative path builder.
 */
public final class PathBuilder extends PathConsumer {
  private final Vector22 cursor = new Vector22();
  private InnerArray<Vector22> currentPath;
  public final InnerArray<InnerArray<Vector22>> subPaths = new InnerArray<>();

  /**
   * Only sub-paths already passed to endPath are flipped; points of a list still being built are
   * not.
   */
  public final void invertY() {
    for (Iterator<InnerArray<Vector22>> iterator = this.subPaths.newIterator();
        iterator.hasNext(); ) {
      for (Iterator<Vector22> subIterator = iterator.next().newIterator();
          subIterator.hasNext(); ) {
        Vector22 point = subIterator.next();
        point.y = -point.y;
      }
    }
  }

  private void addPoint(Vector22 point) {
    this.currentPath.add(point);
    this.cursor.setXY(point.x, point.y);
  }

  @Override
  public final void beginPath() {
    this.currentPath = new InnerArray<>();
    this.cursor.set(0, 0);
  }

  @Override
  public final void endPath() {
    this.subPaths.add(this.currentPath);
  }

  @Override
  public final void lineToRelative(float toX, float toY) {
    Vector22 addend = new Vector22(toX, toY);
    Vector22 base = this.cursor;
    float baseX = base.x;
    float baseY = base.y;
    addend.x += baseX;
    addend.y += baseY;
    addPoint(addend);
  }

  @Override
  public final void lineTo(float toX, float toY) {
    addPoint(new Vector22(toX, toY));
  }

  /**
   * Appends a copy of the first point so the list ends where it began; needs at least one point
   * since beginPath.
   */
  @Override
  public final void closePath() {
    addPoint(this.currentPath.get(0).copy());
  }

  @Override
  public final void curveTo(float ctrlX, float ctrlY) {
    lineTo(ctrlX, ctrlY);
  }

  @Override
  public final void curveToRelative(float ctrlX, float ctrlY) {
    lineToRelative(ctrlX, ctrlY);
  }

  @Override
  public final void horizontalLineToRelative(float deltaX) {
    lineToRelative(deltaX, 0);
  }

  @Override
  public final void horizontalLineTo(float x) {
    // Keeps the current y, so horizontalLineTo(5) from (2, 3) adds (5, 3).
    lineTo(x, this.cursor.y);
  }

  @Override
  public final void verticalLineToRelative(float deltaY) {
    lineToRelative(0, deltaY);
  }

  @Override
  public final void horizontalLineToOrigin() {
    lineTo(0, this.cursor.y);
  }
}
