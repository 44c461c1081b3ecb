/*
 * Binds each texture to the next of eight texture units in turn and does not track what each unit
 * already holds. The counter persists across begin and end, and end only makes unit 0 active
 * again; both count methods always report zero.
 */
package com.talrerel.osmose.visualization.gdxengine.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.graphics.g3d.utils.TextureBinder;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;

/**
 * A simple {@link TextureBinder} that binds textures to eight texture units in turn, without
 * reusing already bound textures.
 */
public final class SimpleTextureBinder implements TextureBinder {
  private final TextureDescriptor descriptor = new TextureDescriptor();
  /**
   * Unit for the next bind, kept in 0..7; after unit 7 the ninth bind goes back to 0 and replaces
   * the texture there.
   */
  private int nextTextureUnit = 0;

  @Override
  public final void begin() {}

  @Override
  public final void end() {
    Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
  }

  @Override
  public final int bind(TextureDescriptor descriptor) {
    return bindDescriptor(descriptor);
  }

  @Override
  public final int bind(GLTexture texture) {
    // Reuses one descriptor with null wrap and filter; libGDX's unsafe setters skip null values,
    // so the texture keeps its current settings.
    descriptor.set(texture, null, null, null, null);
    return bindDescriptor(descriptor);
  }

  private int bindDescriptor(TextureDescriptor descriptor) {
    final GLTexture texture = descriptor.texture;
    final int offset = nextTextureUnit;
    nextTextureUnit = (nextTextureUnit + 1) % 8;
    texture.bind(offset);
    texture.unsafeSetWrap(descriptor.uWrap, descriptor.vWrap);
    texture.unsafeSetFilter(descriptor.minFilter, descriptor.magFilter);
    return offset;
  }

  @Override
  public final int getBindCount() {
    return 0;
  }

  @Override
  public final int getReuseCount() {
    return 0;
  }

  @Override
  public final void resetCounts() {}
}
