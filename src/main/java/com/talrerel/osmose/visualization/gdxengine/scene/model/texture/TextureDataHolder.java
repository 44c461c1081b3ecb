/*
 * Collects texture data from bytes, an absolute file path or an internal path, keeping only the
 * most recent one. close prepares that data so a GdxTexture can build a GPU texture from it.
 */
package com.talrerel.osmose.visualization.gdxengine.scene.model.texture;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.talrerel.cache.surface.Surface;

/**
 * Holds texture data so that the GPU texture can be created from it later.
 */
public final class TextureDataHolder implements Surface.Sink {
    TextureData textureData;


    /**
     * A null hint gives a null format, which is passed on to the loaders. The hint png selects
     * RGBA8888, which has an alpha channel; any other hint selects RGB888, which has none.
     */
    private static Pixmap.Format toPixmapFormat(String formatHint) {
        if (formatHint == null) {
            return null;
        }
        if (formatHint.equals("png")) {
            return Pixmap.Format.RGBA8888;
        } else {
            return Pixmap.Format.RGB888;
        }
    }

    @Override
    public final void putBytes(byte[] bytes, String formatHint) {
        Pixmap pixmap = new Pixmap(bytes, 0, bytes.length);
        // Mipmaps are generated, and the texture data takes over disposing the pixmap.
        textureData = new PixmapTextureData(pixmap, toPixmapFormat(formatHint), true, true);
    }

    @Override
    public final void putEntry(String path, String formatHint, boolean useMipMaps) {
        // Resolves the path as absolute, unlike putLink, which resolves it as internal.
        textureData = TextureData.Factory.loadFromFile(Gdx.files.absolute(path), toPixmapFormat(formatHint), useMipMaps);
    }

    @Override
    public final void putLink(String path, String formatHint, boolean useMipMaps) {
        textureData = TextureData.Factory.loadFromFile(Gdx.files.internal(path), toPixmapFormat(formatHint), useMipMaps);
    }

    @Override
    public final boolean isOpen() {
        TextureData textureData = this.textureData;
        // True only once the data has been prepared, which close does.
        return textureData != null && textureData.isPrepared();
    }

    @Override
    public final void close() {
        TextureData textureData = this.textureData;
        // Checking isPrepared first avoids preparing twice; with no data nothing happens.
        if (textureData != null && !textureData.isPrepared()) {
            textureData.prepare();
        }
    }
}
