/*
 * Flat overlay made of axis-aligned rectangles: addQuad turns two corners into a quad in the z = 0
 * plane facing +Z and queues it, and build hands all queued quads to the mesh factory as one
 * model.
 */
package com.talrerel.osmose.visualization.gdxengine.render.renderers.models.primitives;

import com.talrerel.util.collections.InnerArray;
import com.talrerel.scene.model.Shape;
import com.talrerel.core.graphics.math.vector.vec4.Color2;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.engine.plugin.EnginePlugInManager;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.SceneRenderer.SceneEntry;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.models.CachedRenderable3D;

/** A collection of quads lying on the X-Y plane. */
public final class Shape2D extends CachedRenderable3D {
  public static final long typeId = registerFlag("Shape2D", Shape2D::create);
  private final InnerArray<Shape> quads = new InnerArray<>();

  private static SceneEntry create() {
    return new Shape2D();
  }

  private Shape2D() {
    super();
  }

  public final void addQuad(Vector32 leftBottom, Vector32 topRight, Color2 attributor) {
    Shape quad = new Shape();
    // Labels follow insertion order: quad_0, quad_1 and so on.
    quad.label = "quad_" + this.quads.size();
    quad.color.set(attributor);
    // Input z values are dropped; corners run left-bottom, right-bottom, right-top, left-top, so
    // (0,0) and (2,1) give (0,0), (2,0), (2,1), (0,1).
    quad.corners[0] = new Vector32(leftBottom.x, leftBottom.y, 0);
    quad.corners[1] = new Vector32(topRight.x, leftBottom.y, 0);
    quad.corners[2] = new Vector32(topRight.x, topRight.y, 0);
    quad.corners[3] = new Vector32(leftBottom.x, topRight.y, 0);
    quad.normal.setFrom(Vector32.UNIT_Z);
    // Quads are added without depth test, so they are drawn over the scene.
    quad.depthTested = false;
    this.quads.add(quad);
  }

  public final void build() {
    // Every call rebuilds from all quads added so far.
    this.model = EnginePlugInManager.getDefault().getMeshFactory().createFromLines("internal_shape2D", this.quads).settings();
  }
}
