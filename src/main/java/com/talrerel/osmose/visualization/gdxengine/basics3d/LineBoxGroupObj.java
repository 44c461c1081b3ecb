/*
 * Holds a single LineSegmentsObj child that callers fill with segments. clearAll first runs the
 * superclass clear, then empties that child's list of strips.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.overlay.PhysicsType;

public final class LineBoxGroupObj extends ComposedObj {

  final LineSegmentsObj lineSegments;

  public LineBoxGroupObj() {
    this.setName("LineBox");
    setPhysicMode(PhysicsType.NO_PHYSIC);
    setPhysicalSupport(false);
    setSelectable(false);
    lineSegments = new LineSegmentsObj();
    addChild(lineSegments);
  }

  @Override
  public final void clearAll() {
    super.clearAll();
    // Reaches the package-private list on the child, so its references are dropped together with
    // the group's own contents.
    this.lineSegments.segments.clear();
  }
}
