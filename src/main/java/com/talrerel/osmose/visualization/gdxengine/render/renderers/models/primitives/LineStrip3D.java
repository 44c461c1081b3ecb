/*
 * Dashed line between two points: setEndpoints stores the ends, the colour and fixed dash and gap
 * lengths, build splits the distance into segment nodes and has the mesh factory turn them into
 * model, and the line width travels in the settings' alpha field.
 */
package com.talrerel.osmose.visualization.gdxengine.render.renderers.models.primitives;

import com.talrerel.util.collections.InnerArray;
import com.talrerel.scene.model.ModelData.BaseNode;
import com.talrerel.core.graphics.math.vector.Vector;
import com.talrerel.core.graphics.math.vector.vec4.Color2;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.engine.plugin.EnginePlugInManager;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.SceneRenderer.SceneEntry;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.models.CachedRenderable3D;

public final class LineStrip3D extends CachedRenderable3D {
  public static final long typeId = registerFlag("LineStrip3D", LineStrip3D::create);
  private final Vector32 start = new Vector32();
  private final Vector32 end = new Vector32();
  private float width = 4;
  private float dashLength;
  private float gapLength;
  private Color2 path;

  private static SceneEntry create() {
    return new LineStrip3D();
  }

  private LineStrip3D() {
    super();
  }

  public final void setEndpoints(
      float sx, float sy, float sz, float ex, float ey, float ez, Color2 p) {
    this.start.setXYZ(sx, sy, sz);
    this.end.setXYZ(ex, ey, ez);
    // Dash and gap are set only here, so this must run before build.
    this.dashLength = 10f;
    this.gapLength = 30f;
    this.path = p;
  }

  /** Builds the strip as repeated segments from start, the last one ending at end. */
  public final void build() {
    // Number of full 40-unit steps (dash 10 plus gap 30); for example, ends 100 apart give qty 2.
    int qty = (int) (this.start.distance(this.end) / (this.dashLength + this.gapLength));

    Vector direction = this.end.copy().subtract(this.start);

    Vector32 segmentAdvance =
        (Vector32)
            direction.withLengthSquared(
                (this.gapLength + this.dashLength) * (this.gapLength + this.dashLength));

    Vector32 segmentStart = new Vector32(this.start);
    // Each drawn piece is gapLength (30) long and a new one starts every 40 units; copying keeps
    // segmentAdvance unchanged.
    Vector32 segmentEnd =
        new Vector32(this.start)
            .add((Vector32) segmentAdvance.copy().withLengthSquared(this.gapLength * this.gapLength));

    InnerArray<BaseNode> nodes = new InnerArray<>(qty + 1);
    for (int i = 0; i < qty; i++) {
      BaseNode p = new BaseNode();
      p.name = "lines_" + i;
      p.color.set(this.path);
      p.start.setFrom(segmentStart);
      p.end.setFrom(segmentEnd);
      nodes.add(p);
      segmentStart.add(segmentAdvance);
      segmentEnd.add(segmentAdvance);
    }
    // A last piece from the current start to end covers the remainder: for length 100 the pieces
    // are 0–30, 40–70 and 80–100, named lines_0 to lines_2.
    BaseNode p = new BaseNode();
    p.name = "lines_" + qty;
    p.color.set(this.path);
    p.start.setFrom(segmentStart);
    p.end.setFrom(this.end);
    nodes.add(p);

    this.model = EnginePlugInManager.getDefault().getMeshFactory().createFromFacesAndEdges("internal_LineStrip3D", nodes, null).settings();
    this.model.createSession().getSettings().alpha = this.width;
  }

  /**
   * Updates the field for later builds and also the built model if there is one.
   */
  public final void setThinLine() {
    this.width = 3.0f;
    if (this.model != null) {
      this.model.createSession().getSettings().alpha = 3.0f;
    }
  }
}
