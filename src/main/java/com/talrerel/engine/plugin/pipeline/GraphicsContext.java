/*
 * Abstract drawing context that an engine plug-in supplies through getGraphicsContext; it is also
 * Releasable. Every operation except setColor is left to the subclass, and setColor simply
 * forwards to setRgba. The three draw methods declare PlugInArgumentException, so a subclass can
 * reject a surface, region or renderer of a type it cannot draw.
 */
package com.talrerel.engine.plugin.pipeline;

import com.talrerel.cache.Releasable;
import com.talrerel.cache.surface.Surface;
import com.talrerel.cache.surface.TextureRegion2;
import com.talrerel.engine.plugin.PlugInArgumentException;
import com.talrerel.engine.plugin.render.SceneRenderer;
import com.talrerel.core.graphics.math.vector.vec4.Color2;

public abstract class GraphicsContext implements Releasable {
  public abstract void begin ();

  public abstract void translate (final float x, final float y);

  public abstract void translate3D (final float x, final float y, final float z);

  public abstract void setRgba (final float red, final float green, final float blue, final float alpha);

  /**
   * Sets the current drawing color to the given color.
   *
   * @param color the new color
   */
  public final void setColor (final Color2 color) {
    // Reads the four public components of color, so a null color throws NullPointerException
    // before setRgba runs.
    setRgba (color.red, color.green, color.blue, color.alpha);
  }

  /**
   * PlugInArgumentException builds its message from the caller class and the argument class that
   * was expected.
   */
  public abstract void drawSprite (final Surface surface, final float x, final float y, final float width,
      final float height) throws PlugInArgumentException;

  public abstract void drawShape (final TextureRegion2 textureRegion, final float x, final float y, final float width,
      final float height) throws PlugInArgumentException;

  public abstract void drawRenderer (final SceneRenderer sceneRenderer, final String id, final float x, final float y)
      throws PlugInArgumentException;

  public abstract void end ();

  public abstract void setViewport (final float x, final float y, final float width, final float height);

  /**
   * Begins the batched drawing; endBatch ends it.
   */
  public abstract void beginBatch ();

  public abstract void endBatch ();

  public abstract void pushState ();

  public abstract void popState ();
}
