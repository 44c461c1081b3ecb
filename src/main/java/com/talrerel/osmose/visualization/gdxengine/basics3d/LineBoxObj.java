/*
 * Draws the twelve edges of a BoundingBox2 as one Lines3D wireframe in a given colour and width 4.
 * The no-argument constructor yields an empty, named, non-physical object. Whatever is drawn, the
 * bounding-box and hull getters return newly created empty instances on every call.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d;

import com.badlogic.gdx.math.Vector3;
import com.talrerel.core.graphics.math.vector.vec4.Color2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.osmose.visualization.gdxengine.layout.BoundingBox2;
import com.talrerel.osmose.visualization.gdxengine.layout.ConvexHull;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.models.Box3D;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.models.primitives.Lines3D;
import com.talrerel.osmose.visualization.gdxengine.overlay.PhysicsType;

public final class LineBoxObj extends SimpleObj {

  private Box3D boxRenderer;
  Lines3D lineMeshA, lineMeshB;

  public LineBoxObj(final BoundingBox2 bbox, final Color2 color) {
    this.setName("LineBox");
    setPhysicMode(PhysicsType.NO_PHYSIC);
    setPhysicalSupport(false);
    setSelectable(false);

    // The mesh is attached before it is filled; nothing is built until lines.build runs after all
    // twelve edges are added.
    Lines3D lines =
        (Lines3D) RenderSettings.createSceneEntry(Lines3D.typeId);
    add(lines);
    lines.setColor(color);
    lines.setWidth(4.0f);

    // The corner order matters: corners 0–3 form one face, 4–7 the opposite face, and corner n
    // joins corner n+4.
    Vector3 a = new Vector3();
    Vector3 b = new Vector3();
    Vector3 c = new Vector3();
    Vector3 d = new Vector3();
    Vector3 e = new Vector3();
    Vector3 f = new Vector3();
    Vector3 g = new Vector3();
    Vector3 h = new Vector3();
    a.set(bbox.corner0);
    b.set(bbox.corner1);
    c.set(bbox.corner2);
    d.set(bbox.corner3);
    e.set(bbox.corner4);
    f.set(bbox.corner5);
    g.set(bbox.corner6);
    h.set(bbox.corner7);
    // First face loop goes 0→1→3→2→0, so corners 1 and 2 are diagonal and never joined directly.
    // For example, corners (0,0,0),(1,0,0),(0,1,0),(1,1,0) give the square's four sides.
    lines.addLine(a.x, a.y, a.z, b.x, b.y, b.z);
    lines.addLine(b.x, b.y, b.z, d.x, d.y, d.z);
    lines.addLine(d.x, d.y, d.z, c.x, c.y, c.z);
    lines.addLine(c.x, c.y, c.z, a.x, a.y, a.z);
    // Second face uses the same 4→5→7→6→4 order.
    lines.addLine(e.x, e.y, e.z, f.x, f.y, f.z);
    lines.addLine(f.x, f.y, f.z, h.x, h.y, h.z);
    lines.addLine(h.x, h.y, h.z, g.x, g.y, g.z);
    lines.addLine(g.x, g.y, g.z, e.x, e.y, e.z);
    // The four edges joining the faces: 0–4, 1–5, 3–7 and 2–6.
    lines.addLine(a.x, a.y, a.z, e.x, e.y, e.z);
    lines.addLine(b.x, b.y, b.z, f.x, f.y, f.z);
    lines.addLine(d.x, d.y, d.z, h.x, h.y, h.z);
    lines.addLine(c.x, c.y, c.z, g.x, g.y, g.z);
    lines.build();
  }

  public LineBoxObj() {
    this.setName("LineBox");
    setPhysicMode(PhysicsType.NO_PHYSIC);
    setPhysicalSupport(false);
    setSelectable(false);
  }

  @Override
  public final void remove() {
    super.remove();
    if (boxRenderer != null) {
      RenderSettings.remove(boxRenderer);
    }
  }

  @Override
  public final void clearAll() {
    super.clearAll();
    this.lineMeshA = null;
    this.lineMeshB = null;
  }

  /**
   * Returns a fresh empty box on every call, regardless of the lines held.
   */
  @Override
  public final BoundingBox2 getObjectBoundingBox() {
    return new BoundingBox2();
  }

  @Override
  public final BoundingBox2 getWorldBoundingBox() {
    return new BoundingBox2();
  }

  @Override
  public final ConvexHull getObjectHull() {
    return new ConvexHull();
  }

  @Override
  public final ConvexHull getWorldHull() {
    return new ConvexHull();
  }
}
