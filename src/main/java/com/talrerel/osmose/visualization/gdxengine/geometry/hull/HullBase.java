package com.talrerel.osmose.visualization.gdxengine.geometry.hull;

import com.badlogic.gdx.math.Vector3;
import com.github.quickhull3d.Point3d;
import com.github.quickhull3d.QuickHull3D;

/**
 * The convex hull builder under the scene's hulls: QuickHull3D (quickhull3d), fed and read with
 * libGDX vectors and float coordinates.
 */
public class HullBase extends QuickHull3D {

  protected void setPoints(final Vector3[] vectors, final int count) {
    final Point3d[] points = new Point3d[count];
    for (int i = 0; i < count; i++) {
      points[i] = new Point3d(vectors[i].x, vectors[i].y, vectors[i].z);
    }
    super.setPoints(points, count);
  }

  public int getVertexCount() {
    return getNumVertices();
  }

  /** Writes x, y, z of each hull vertex into coordinates, which holds 3 * getVertexCount(). */
  public int getVertices(final float[] coordinates) {
    final double[] vertices = new double[coordinates.length];
    final int count = super.getVertices(vertices);
    for (int i = 0; i < coordinates.length; i++) {
      coordinates[i] = (float) vertices[i];
    }
    return count;
  }
}
