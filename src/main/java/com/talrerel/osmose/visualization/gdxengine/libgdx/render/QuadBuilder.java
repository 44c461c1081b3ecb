/*
 * Appends one textured quad, with per-vertex normal, binormal and tangent, to a MeshPartBuilder;
 * SceneModelBuilder.createBox calls it once for each box face.
 */
package com.talrerel.osmose.visualization.gdxengine.libgdx.render;

import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.math.Vector3;

public final class QuadBuilder {

  /**
   * The builder's vertex layout must be position, normal, binormal, tangent and one UV pair, 14
   * floats, matching each vertex call. The UV range follows the AB to AD length ratio: AB 2 and AD
   * 4 give coefficient 2 and range (0,0)-(2,1); AB 4 and AD 2 give 0.5 and range (0,0)-(1,2). AB
   * and AD need nonzero length, or the division yields infinity or NaN.
   */
  static void addQuad(
      MeshPartBuilder builder, Vector3 A, Vector3 B, Vector3 C, Vector3 D, Vector3 normal) {
    final float size0 = B.cpy().sub(A).len();
    final float size1 = D.cpy().sub(A).len();
    final float coefficient = size1 / size0;
    final float u = coefficient > 1 ? coefficient : 1;
    final float v = coefficient > 1 ? 1 : 1 / coefficient;
    builder.setUVRange(0, 0, u, v);

    final Vector3 depth = D.cpy().sub(A).nor();
    // The tangent is the normal crossed with the AD direction, so it lies in the quad plane when
    // the normal is perpendicular to AD.
    final Vector3 horizontal = normal.cpy().crs(depth).nor();

    final short[] indices = {
      builder.vertex(
          A.x,
          A.y,
          A.z,
          normal.x,
          normal.y,
          normal.z,
          depth.x,
          depth.y,
          depth.z,
          horizontal.x,
          horizontal.y,
          horizontal.z,
          0,0),
      builder.vertex(
          B.x,
          B.y,
          B.z,
          normal.x,
          normal.y,
          normal.z,
          depth.x,
          depth.y,
          depth.z,
          horizontal.x,
          horizontal.y,
          horizontal.z,
          0,1),
      builder.vertex(
          C.x,
          C.y,
          C.z,
          normal.x,
          normal.y,
          normal.z,
          depth.x,
          depth.y,
          depth.z,
          horizontal.x,
          horizontal.y,
          horizontal.z,
          1,1),
      builder.vertex(
          D.x,
          D.y,
          D.z,
          normal.x,
          normal.y,
          normal.z,
          depth.x,
          depth.y,
          depth.z,
          horizontal.x,
          horizontal.y,
          horizontal.z,
          1,0)
    };

    // Indices are stored in A, B, C, D order, but the rectangle is emitted starting from B.
    builder.rect(indices[1], indices[2], indices[3], indices[0]);
  }
}
