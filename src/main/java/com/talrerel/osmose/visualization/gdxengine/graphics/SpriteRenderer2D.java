/*
 * Implements the 2D drawing context with a filled ShapeRenderer for circles and rectangles and a
 * SpriteBatch for textures and text. Both share one projection matrix and the given RenderContext.
 * begin and end bracket shape drawing, while beginBatch and endBatch bracket sprite and text
 * drawing, and each pair also begins and ends the RenderContext. Textures and fonts must be
 * exactly the GdxTexture and FontWrapper classes.
 */
package com.talrerel.osmose.visualization.gdxengine.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.talrerel.cache.surface.Surface;
import com.talrerel.cache.surface.TextureRegion2;
import com.talrerel.core.graphics.math.vector.vec2.Vector22;
import com.talrerel.engine.plugin.PlugInArgumentException;
import com.talrerel.engine.plugin.pipeline.GraphicsContext;
import com.talrerel.engine.plugin.render.SceneRenderer;
import com.talrerel.osmose.visualization.gdxengine.scene.model.texture.GdxTexture;

/** Implementation of {@link GraphicsContext} using a libGDX shape renderer and sprite batch. */
public final class SpriteRenderer2D extends GraphicsContext {
  private final ShapeRenderer shapeRenderer = new ShapeRenderer();
  private SpriteBatch spriteBatch = new SpriteBatch();
  /**
   * Shared projection that translate rebuilds and applies to both renderers.
   */
  private final Matrix4 projectionMatrix = new Matrix4();

  private final RenderContext renderContext;

  public SpriteRenderer2D(RenderContext renderContext) {
    this.renderContext = renderContext;
  }

  @Override
  public final void dispose() {
    shapeRenderer.dispose();
    spriteBatch.dispose();
  }

  @Override
  public final void begin() {
    shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
    renderContext.begin();
  }

  @Override
  public final void end() {
    shapeRenderer.end();
    renderContext.end();
  }

  @Override
  public final void pushState() {
    renderContext.setBlending(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
  }

  @Override
  public final void popState() {
    // Resets the projection to the current screen size, undoing any earlier translate call.
    translate(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
  }

  @Override
  public final void translate(float width, float height) {
    // Maps x from 0 to width and y from 0 to height onto the view, so translate(800, 600) makes
    // (400, 300) the centre.
    projectionMatrix.setToOrtho2D(0, 0, width, height);
    shapeRenderer.setProjectionMatrix(projectionMatrix);
    spriteBatch.setProjectionMatrix(projectionMatrix);
  }

  @Override
  public final void setRgba(float red, float green, float blue, float alpha) {
    shapeRenderer.setColor(red, green, blue, alpha);
    // The sprite batch color tints every texture drawn after this call.
    spriteBatch.setColor(red, green, blue, alpha);
  }

  @Override
  public final void translate3D(float tx, float ty, float tz) {
    // Draws a filled circle centred at (tx, ty) with radius tz.
    shapeRenderer.circle(tx, ty, tz);
  }

  @Override
  public final void setViewport(float px, float py, float ox, float oy) {
    // Draws a filled rectangle with its corner at (px, py), width ox and height oy.
    shapeRenderer.rect(px, py, ox, oy);
  }

  @Override
  public final void drawShape(TextureRegion2 shape, float x, float y, float width, float height)
      throws PlugInArgumentException {
    // Compares exact classes, so subclasses of GdxTexture are rejected as well.
    if (shape.surface.getClass() != GdxTexture.class) {
      throw new PlugInArgumentException(getClass(), GdxTexture.class);
    }
    final Vector22 leftTexture = shape.topLeft;
    final Vector22 rightTexture = shape.bottomRight;
    final Texture texture = ((GdxTexture) shape.surface).texture;
    // topLeft supplies u and v and bottomRight supplies u2 and v2, which select that region of the
    // texture in texture coordinates.
    spriteBatch.draw(texture, x, y, width, height, leftTexture.x, leftTexture.y, rightTexture.x, rightTexture.y);
  }

  @Override
  public final void drawSprite(Surface surface, float x, float y, float width, float height)
      throws PlugInArgumentException {
    if (surface.getClass() != GdxTexture.class) {
      throw new PlugInArgumentException(getClass(), GdxTexture.class);
    }
    final Texture texture = ((GdxTexture) surface).texture;
    spriteBatch.draw(texture, x, y, width, height);
  }

  @Override
  public final void endBatch() {
    // Ends the sprite batch, so it must follow a beginBatch that began it.
    spriteBatch.end();
    renderContext.end();
  }

  @Override
  public final void beginBatch() {
    spriteBatch.begin();
    renderContext.begin();
  }

  @Override
  public final void drawRenderer(SceneRenderer renderer, String id, float xTranslation, float yTranslation)
      throws PlugInArgumentException {
    // The renderer must be exactly FontWrapper, for its BitmapFont; the text is drawn into the
    // sprite batch, so a beginBatch must be active.
    if (renderer.getClass() != FontWrapper.class) {
      throw new PlugInArgumentException(getClass(), FontWrapper.class);
    }
    ((FontWrapper) renderer).font.draw(spriteBatch, id, xTranslation, yTranslation);
  }
}
