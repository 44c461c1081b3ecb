/*
 * Mutable data for a four-corner quad with colour, facing normal, rotation, label and a depth-test
 * flag that defaults to on; the textured subclass adds a texture region, per-corner texture
 * coordinates and an alpha of 1.
 */
package com.talrerel.scene.model;

import com.talrerel.cache.surface.TextureRegion2;
import com.talrerel.core.graphics.math.vector.vec2.Vector22;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.core.graphics.math.vector.vec4.Color2;
import com.talrerel.core.graphics.math.vector.vec4.ColorConstants;
import com.talrerel.core.graphics.math.vector.vec4.Quaternion2;

public class Shape {
  public final Color2 color = ColorConstants.SHAPE_DEFAULT.copy();
  /**
   * The array starts with four null slots, so callers must fill each corner before reading it.
   */
  public final Vector32[] corners = new Vector32[4];
  /** The direction the shape faces; its quad lies across it. */
  public final Vector32 normal = new Vector32();
  public final Quaternion2 rotation = new Quaternion2();
  public String label;
  public boolean depthTested = true;

  public static class TexturedShape extends Shape {
    public TextureRegion2 region;
    /**
     * Like corners, these four slots start null.
     */
    public final Vector22[] texCoords = new Vector22[4];
    public float alpha = 1f;
  }
}
