/*
 * Groups mutable data holders for scene nodes: BaseNode and its Arc subclass carry colour,
 * placement, a quaternion rotation and the ends of a line or arrow, while Node2 describes a sized,
 * scaled ellipse with a normal and an angle range. Each colour field is initialised from copy() of
 * a default constant rather than from the constant itself.
 */
package com.talrerel.scene.model;

import com.talrerel.core.graphics.math.vector.vec2.Vector22;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.core.graphics.math.vector.vec4.Color2;
import com.talrerel.core.graphics.math.vector.vec4.ColorConstants;
import com.talrerel.core.graphics.math.vector.vec4.Quaternion2;

public final class ModelData {
  public static class BaseNode {
    public final Color2 color = ColorConstants.NODE_DEFAULT.copy();
    public final Vector32 position = new Vector32();
    public final Quaternion2 rotation = new Quaternion2();
    /** Ends of the line, or of the arrow for an {@link Arc}. */
    public final Vector32 start = new Vector32();
    public final Vector32 end = new Vector32();
    public String name;
  }

  public static final class Arc extends BaseNode {
    public float radiusX;
    public float radiusY;
    /**
     * Arcs start with 6 segments unless a caller sets more or fewer.
     */
    public int segments = 6;
  }

  /**
   * Node2 does not extend BaseNode, so it declares its own colour, position and name, and its
   * rotation is a Vector32 rather than a quaternion.
   */
  public static final class Node2 {
    public final Color2 color = ColorConstants.NODE_DEFAULT.copy();
    public final Vector32 position = new Vector32();
    public final Vector32 rotation = new Vector32();
    /** The direction the ellipse faces. */
    public final Vector32 normal = new Vector32();
    /**
     * Starts as the pair (0, 360).
     */
    public final Vector22 angleRange = new Vector22(0f, 360f);
    public int segments = 6;

    public String name;
    public float width;
    public float height;
    public float depth;
    public float scale;
  }
}
