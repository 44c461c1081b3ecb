package com.talrerel.osmose.visualization.gdxengine.overlay;

import com.badlogic.gdx.Gdx;
import com.talrerel.assets.texture.data.TextureParameters.TextureFilter;
import com.talrerel.cache.surface.Surface;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.osmose.visualization.gdxengine.scene.model.texture.GdxTexture;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.render.widget.TextRender;

public final class ImagePreview extends SimpleObj {
  public final ImageInfo info;
  public TextRender bar;

  public ImagePreview(ImageInfo info) {
    this.info = info;
    this.setSelectable(false);
    this.bar = (TextRender) RenderSettings.createMaterial(TextRender.textImageId);
    this.add(this.bar);
    Surface texture = new GdxTexture(Gdx.files.absolute(info.path));
    TextureFilter filter = TextureFilter.LINEAR;
    texture.setFilter(filter, filter);
    float textureHeight = texture.getHeight();
    float textureWidth = texture.getWidth();
    // The window size, a height, is shrunk by 5 pixels of margin and the width follows the image
    // aspect; an 800x400 image in a 105 pixel window gives 200x100.
    int height = this.info.width - 5;
    int width = (int) (height * textureWidth / textureHeight);
    // The region is placed 5 pixels from the right and bottom edges, using width for its x extent
    // and height for its y extent.
    int right = Gdx.graphics.getWidth() - width - 5;
    TextRender.TextQuad quad = new TextRender.TextQuad();
    quad.texture = texture;
    quad.regionX = right;
    quad.regionY = 5;
    quad.regionWidth = width;
    quad.regionHeight = height;
    this.bar.quads.add(quad);
    this.bar.layout();
    // The preview is hidden until the screenshot renderer shows it in a capture mode.
    this.bar.enabled = false;
  }

  public final void setVisible(boolean visible) {
    if (visible) {
      this.bar.enabled = true;
    } else {
      this.bar.enabled = false;
    }
  }

  /** Image to be displayed in the preview window. */
  public static final class ImageInfo {
    /** Absolute path of the image file. */
    public final String path;

    /** Size of the preview window, in pixels. */
    public final int width;

    public ImageInfo(String path, int width) {
      this.path = path;
      this.width = width;
    }
  }
}
