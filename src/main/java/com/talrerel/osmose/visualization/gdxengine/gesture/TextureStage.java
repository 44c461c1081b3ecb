/*
 * Shows a texture fitted to the stage, with a sketch actor placed exactly over the area where the
 * image is drawn. Polyline actions and points are forwarded to a separately set listener.
 * setTexture takes ownership of the texture it receives: the previous texture, image and diagram
 * are disposed before the factory makes a new diagram sized to the texture. On desktop, keys and
 * the scroll wheel give shortcuts for panning, rotating, undo, redo, clearing and saving.
 */
package com.talrerel.osmose.visualization.gdxengine.gesture;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.talrerel.osmose.visualization.gdxengine.gesture.polyline.PolylineHandler;

import java.util.List;

/**
 * A stage that shows a texture with a diagram actor laid over it.
 * <p>
 * The factory is not used until setTexture() takes a non-null texture.
 */
public final class TextureStage extends Stage implements PolylineHandler {
  /**
   * Current diagram actor, null while no texture is set.
   */
  public SketchActor diagram;
  private final SketchProvider factory;
  private Texture texture;
  private Image previewImage;
  private PolylineHandler listener;
  /**
   * Last actions applied; setListener replays them to a listener attached later.
   */
  private PolylineHandler.Action[] modes;

  public TextureStage(final Viewport viewport, final SketchProvider factory) {
    super(viewport);
    this.factory = factory;
  }

  @Override
  public final void dispose() {
    // The stage's own disposal runs first, then the diagram's, then the texture's.
    super.dispose();
    if (diagram != null) {
      diagram.dispose();
    }
    clearPreview();
  }

  private void clearPreview() {
    if (previewImage != null) {
      previewImage.remove();
      previewImage = null;
    }
    if (texture != null) {
      // The pixmap held by the texture data is disposed along with the texture.
      texture.getTextureData().consumePixmap().dispose();
      texture.dispose();
      texture = null;
    }
  }

  /**
   * Fits the image to the stage, then lays it out so its scaled image rectangle is known, and
   * gives that rectangle to the diagram. With Scaling.fit, a 200x100 texture on a 400x400 stage
   * gives an image area of 400x200 at y=100, and the diagram gets those bounds. Does nothing while
   * no texture is set.
   */
  final void layoutDiagram() {
    final float width = getWidth();
    final float height = getHeight();
    if (previewImage != null) {
      previewImage.setBounds(0, 0, width, height);
      if (diagram != null) {
        previewImage.layout();
        diagram.setBounds(
          previewImage.getImageX(),
          previewImage.getImageY(),
          previewImage.getImageWidth(),
          previewImage.getImageHeight()
        );
      }
    }
  }

  @Override
  public final boolean keyUp(final int keyCode) {
    // Keyboard shortcuts are only handled on desktop.
    switch (Gdx.app.getType()) {
      case Desktop:
        // Arrow keys pan by 16 units, SPACE resets the view, U undoes, R redoes and forward delete
        // clears. Each key does nothing while no diagram is set.
        switch (keyCode) {
          case Input.Keys.UP:
            if (diagram != null) {
              diagram.pan(0, -16);
            }
            break;
          case Input.Keys.DOWN:
            if (diagram != null) {
              diagram.pan(0, 16);
            }
            break;
          case Input.Keys.LEFT:
            if (diagram != null) {
              diagram.pan(16, 0);
            }
            break;
          case Input.Keys.RIGHT:
            if (diagram != null) {
              diagram.pan(-16, 0);
            }
            break;
          case Input.Keys.SPACE:
            if (diagram != null) {
              diagram.resetView();
            }
            break;
          case Input.Keys.U:
            if (diagram != null) {
              diagram.undo();
            }
            break;
          case Input.Keys.FORWARD_DEL:
            if (diagram != null) {
              diagram.clear();
            }
            break;
          case Input.Keys.R:
            if (diagram != null) {
              diagram.redo();
            }
            break;
          case Input.Keys.ENTER:
            if (diagram != null) {
              // Saves the drawing as a PNG file.
              final Pixmap pixmap = diagram.toPixmap(false);
              // The relative path resolves against the working directory, and the pixmap is
              // disposed right after writing.
              PixmapIO.writePNG(new FileHandle("testPixmap.png"), pixmap);
              pixmap.dispose();
            }
            break;
          default:
        }
        break;
      default: // Don't do key events on non-desktops.
    }
    // The key always goes on to the stage's own handling, whether or not a shortcut matched.
    return super.keyUp(keyCode);
  }

  @Override
  public final boolean scrolled(final float amountX, final float amountY) {
    switch (Gdx.app.getType()) {
      case Desktop:
        if (diagram != null) {
          // The rotation is centered on the mouse position after parentToLocalCoordinates. The
          // scroll amount is truncated before scaling, so 1.0 rotates by 50 and 0.5 by 0.
          final Vector2 tmp = new Vector2(Gdx.input.getX(), Gdx.input.getY());
          diagram.parentToLocalCoordinates(tmp);
          diagram.rotate((int) tmp.x, (int) tmp.y, (int) amountY * 50);
        }
        break;
      default: // Don't do scroll events on non-desktops.
    }
    return super.scrolled(amountX, amountY);
  }

  public final void setTexture(Texture texture) {
    // The old diagram's view is reset, then it is removed and disposed before the old texture is
    // released.
    if (diagram != null) {
      diagram.resetView();
      diagram.remove();
      diagram.dispose();
      diagram = null;
    }
    clearPreview();
    this.texture = texture;
    if (this.texture != null) {
      previewImage = new Image();
      previewImage.setScaling(Scaling.fit);
      previewImage.setDrawable(new TextureRegionDrawable(new TextureRegion(this.texture)));
      diagram = factory.getSketch();
      diagram.setModelSize(this.texture.getWidth(), this.texture.getHeight());
      // The image is added before the diagram so the diagram draws on top, and layout runs only
      // once both are on the stage.
      addActor(previewImage);
      addActor(diagram);
      layoutDiagram();
    }
  }

  public final void setListener(final PolylineHandler listener) {
    this.listener = listener;
    // Replays the last applied actions so a listener set after applyActions still receives them.
    if (this.modes != null) {
      applyActions(this.modes);
    }
  }

  @Override
  public final void applyActions(final PolylineHandler.Action... modes) {
    // Actions are kept even with no listener, so setListener can replay them.
    this.modes = modes;
    if (listener != null) {
      listener.applyActions(modes);
    }
  }

  @Override
  public final void setPoints(final List<Vector2> points) {
    // Points are dropped while no listener is set.
    if (listener != null) {
      listener.setPoints(points);
    }
  }
}
