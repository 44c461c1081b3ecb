/*
 * Line segment between two points with direction-independent equality, distance to a point, and an
 * in-place matrix transform.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

public final class Segment {
  public Vector3 start;
  public Vector3 end;

  public Segment() {
  }

  private Segment(final Vector3 start, final Vector3 end) {
    this.set(start, end);
  }

  public final void set(final Vector3 start, final Vector3 end) {
    // Stores the given vectors themselves, so later changes to them move the segment; copy makes
    // independent vectors.
    this.start = start;
    this.end = end;
  }

  @Override
  public final boolean equals(final Object o) {
    Segment segment = (Segment) o;
    // Segments match in either direction, so A-B equals B-A.
    return segment != null
            && (this.start.equals(segment.start) || this.start.equals(segment.end))
            && (this.end.equals(segment.start) || this.end.equals(segment.end));
  }

  public final float distanceTo(final Vector3 p) {

    final float dx = end.x - start.x;
    final float dy = end.y - start.y;
    final float dz = end.z - start.z;

    final float lengthSquared = dx * dx + dy * dy + dz * dz;

    if (lengthSquared == 0.0f) {
      return start.dst(p);
    } else {

      // t is where p projects onto the segment, as a fraction of its length; outside 0 to 1 the
      // nearer endpoint is used. For example, start (0,0,0), end (10,0,0) and p (5,3,0) give t 0.5
      // and distance 3, while p (-4,3,0) gives t -0.4 and distance 5 to start.
      float t =
          ((p.x - start.x) * (end.x - start.x)
                  + (p.y - start.y) * (end.y - start.y)
                  + (p.z - start.z) * (end.z - start.z))
              / lengthSquared;

      if (t < 0.0f) {
        return start.dst(p);
      }
      if (t > 1.0f) {
        return end.dst(p);
      }

      Vector3 projection =
          new Vector3(start.x + t * (end.x - start.x), start.y + t * (end.y - start.y), start.z
                  + t * (end.z - start.z));
      return projection.dst(p);
    }
  }

  public final Segment copy() {
    return new Segment(this.start.cpy(), this.end.cpy());
  }

  public final Segment transform(final Matrix4 matrix4) {
    // Transforms the endpoints in place and returns this; copy first to keep the original.
    start.mul(matrix4);
    end.mul(matrix4);
    return this;
  }
}
