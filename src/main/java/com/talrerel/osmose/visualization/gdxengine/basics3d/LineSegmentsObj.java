/*
 * Turns a list of Segment start and end points into separate thin LineStrip3D entries, all in one
 * colour. Each strip is attached to this object and also kept in segments, which
 * LineBoxGroupObj.clearAll empties. Each call appends strips to the ones already present.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d;

import com.talrerel.core.graphics.math.vector.vec4.Color2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.models.primitives.LineStrip3D;
import com.talrerel.osmose.visualization.gdxengine.overlay.PhysicsType;

import java.util.ArrayList;

public final class LineSegmentsObj extends SimpleObj {

  /**
   * Package-private so the owning group can clear it; entries are in the order the segments were
   * added.
   */
  final ArrayList<LineStrip3D> segments = new ArrayList<>();

  public LineSegmentsObj() {
    this.setPhysicalSupport(false);
    this.setPhysicMode(PhysicsType.NO_PHYSIC);
    this.setSelectable(false);
  }

  public final void addSegments(final ArrayList<Segment> lines, final Color2 color2) {
    for (Segment line : lines) {
      // Null entries are skipped, and an empty list adds nothing.
      if (line != null) {
        final LineStrip3D segment =
            (LineStrip3D) RenderSettings.createSceneEntry(LineStrip3D.typeId);
        // The colour is given per strip at creation, so changing the caller's colour afterwards
        // does not recolour strips built earlier.
        segment.setEndpoints(
            line.start.x, line.start.y, line.start.z, line.end.x, line.end.y, line.end.z, color2);
        segment.setThinLine();
        segment.build();
        add(segment);
        segments.add(segment);
      }
    }
  }
}
