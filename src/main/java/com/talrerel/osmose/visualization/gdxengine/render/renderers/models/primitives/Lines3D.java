/*
 * Collects line segments with a shared colour and width, then builds one mesh from them: addLine
 * appends named nodes, setColor and setWidth update both what is stored for later and what already
 * exists, and build hands the segment and piece lists to the mesh factory.
 */
package com.talrerel.osmose.visualization.gdxengine.render.renderers.models.primitives;

import com.talrerel.util.collections.InnerArray;
import com.talrerel.scene.model.ModelData.BaseNode;
import com.talrerel.scene.model.ModelData.Node2;
import com.talrerel.core.graphics.math.vector.vec4.Color2;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.engine.plugin.EnginePlugInManager;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Segment;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.SceneRenderer.SceneEntry;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.models.CachedRenderable3D;

import java.util.Iterator;

public final class Lines3D extends CachedRenderable3D {
  public static final long typeId = registerFlag("Lines3D", Lines3D::create);
  private final InnerArray<BaseNode> segments = new InnerArray<>();
  private final InnerArray<Node2> pieces = new InnerArray<>();
  /**
   * Colour given to lines added later; setColor also repaints existing ones.
   */
  private Color2 transform;
  private float width = 4;

  private static SceneEntry create() {
    return new Lines3D();
  }

  private Lines3D() {
    super();
  }

  public final void setWidth(float width) {
    this.width = width;
    // Applies to a built model at once; otherwise build applies it.
    if (this.model != null) {
      this.model.createSession().getSettings().alpha = width;
    }
  }

  public final void setColor(Color2 p) {
    this.transform = p;
    Iterator<BaseNode> segmentIterator = this.segments.newIterator();
    while (segmentIterator.hasNext()) {
      segmentIterator.next().color.set(p);
    }
    Iterator<Node2> pieceIterator = this.pieces.newIterator();
    while (pieceIterator.hasNext()) {
      pieceIterator.next().color.set(p);
    }
  }

  public final void addLine(float sx, float sy, float sz, float ex, float ey, float ez) {
    BaseNode segment = new BaseNode();
    // Names follow insertion order: line_0, line_1 and so on.
    segment.name = "line_" + this.segments.size();
    // The colour is taken from transform at this point, so set the colour before adding lines or
    // call setColor afterwards.
    segment.color.set(this.transform);
    segment.start.setXYZ(sx, sy, sz);
    segment.end.setXYZ(ex, ey, ez);
    this.segments.add(segment);
  }

  public final void addLine(Vector32 start, Vector32 end) {
    this.addLine(start.x, start.y, start.z, end.x, end.y, end.z);
  }

  public final void addLine(Segment segment) {
    this.addLine(
        segment.start.x, segment.start.y, segment.start.z, segment.end.x, segment.end.y,
        segment.end.z);
  }

  public final void build() {
    // With no segments or pieces nothing is built, and model keeps its previous value, which is
    // null if it was never built.
    if (!this.segments.isEmpty() || !this.pieces.isEmpty()) {
      this.model =
          EnginePlugInManager.getDefault()
              .getMeshFactory()
              .createFromFacesAndEdges("internal_Lines3D", this.segments, this.pieces)
              .settings();
      this.model.createSession().getSettings().alpha = this.width;
    }
  }
}
