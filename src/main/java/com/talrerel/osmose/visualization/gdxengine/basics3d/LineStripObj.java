/*
 * Polyline drawer. The constructor creates one Lines3D mesh with the given colour and width 20 and
 * attaches it. setPoints turns each pair of neighbouring points into one line and then builds the
 * mesh.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.core.graphics.math.vector.vec4.Color2;
import com.talrerel.core.graphics.math.vector.vec4.ColorConstants;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.models.primitives.Lines3D;
import com.talrerel.osmose.visualization.gdxengine.overlay.PhysicsType;

public final class LineStripObj extends SimpleObj {

  /**
   * Public, mutable static colour; WallDrawingObj uses it for its floor line and its floor-phase
   * preview.
   */
  public static Color2 DEFAULT_STYLE = ColorConstants.LINE_DEFAULT;

  private Lines3D lineMesh;

  LineStripObj(final Color2 style) {
    this.setName("LineStrip");
    setPhysicMode(PhysicsType.NO_PHYSIC);
    setSelectable(false);
    lineMesh = (Lines3D) RenderSettings.createSceneEntry(Lines3D.typeId);
    lineMesh.setColor(style);
    add(lineMesh);
    lineMesh.setColor(style);
    lineMesh.setWidth(20);
  }

  // updates the geometry with new points.
  public final void setPoints(final Array<Vector3> points) {
    // Each point is joined to the next, so n points give n−1 lines. For example, A,B,C give A–B
    // and B–C. With zero or one point the loop does not run, but build is still called.
    for (int i = 0; i < points.size - 1; i++) {
      final Vector3 a = points.get(i);
      final Vector3 b = points.get(i + 1);
      this.lineMesh.addLine(a.x, a.y, a.z, b.x, b.y, b.z);
    }
    this.lineMesh.build();
  }
}
