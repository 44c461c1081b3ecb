/*
 * Wraps a libGDX Texture as a Surface. The texture can be created from an internal path, a file
 * handle, prepared data held by a TextureDataHolder, or an existing texture. The Surface filter
 * and wrap enums are translated into libGDX values before being passed on. Size queries and
 * disposal go straight to the wrapped texture.
 */
package com.talrerel.osmose.visualization.gdxengine.scene.model.texture;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Disposable;
import com.talrerel.assets.texture.data.TextureParameters;
import com.talrerel.cache.surface.Surface;

/**
 * Wrapper for a GDX texture.
 */
public class GdxTexture implements Disposable, Surface {

    public Texture texture;

    public GdxTexture(String internalPath) {
        // Resolves the path against internal files and loads it without mipmaps through the
        // FileHandle constructor.
        this(Gdx.files.internal(internalPath));
    }

    /**
     * @param holder holder of the texture data
     */
    public GdxTexture(TextureDataHolder holder) {
        // Uses whatever data the holder's last put call stored, so that data must exist.
        texture = new Texture(holder.textureData);
    }

    /**
     * @param internalDescriptor file handle pointing at the texture file
     */
    public GdxTexture(FileHandle internalDescriptor) {
        // false disables mipmap generation.
        texture = new Texture(internalDescriptor, false);
    }

    public GdxTexture(Texture texture) {
        // Takes the given texture as it is; dispose will release it.
        this.texture = texture;
    }

    /**
     * Maps one filter constant to its libGDX counterpart; any constant without a case yields
     * Nearest.
     */
    private static Texture.TextureFilter toTextureFilter(TextureParameters.TextureFilter textureFilter) {
        switch (textureFilter) {
            case NEAREST:
                return Texture.TextureFilter.Nearest;
            case NEAREST_MIPMAP_NEAREST:
                return Texture.TextureFilter.MipMapNearestNearest;
            case NEAREST_MIPMAP_LINEAR:
                return Texture.TextureFilter.MipMapNearestLinear;
            case LINEAR:
                return Texture.TextureFilter.Linear;
            case LINEAR_MIPMAP_NEAREST:
                return Texture.TextureFilter.MipMapLinearNearest;
            case LINEAR_MIPMAP_LINEAR:
                return Texture.TextureFilter.MipMapLinearLinear;
        }
        return Texture.TextureFilter.Nearest;
    }

    /**
     * Any wrap constant without a case yields Repeat.
     */
    private static Texture.TextureWrap toTextureWrap(TextureParameters.TextureWrap textureWrap) {
        switch (textureWrap) {
            case REPEAT: return Texture.TextureWrap.Repeat;
            case MIRRORED_REPEAT: return Texture.TextureWrap.MirroredRepeat;
            case CLAMP_TO_EDGE: return Texture.TextureWrap.ClampToEdge;
        }
        return Texture.TextureWrap.Repeat;
    }

    @Override
    public final int getHeight() {
        return texture.getHeight();
    }

    @Override
    public final int getWidth() {
        return texture.getWidth();
    }

    @Override
    public final void setFilter(TextureParameters.TextureFilter min, TextureParameters.TextureFilter mag) {
        texture.setFilter(toTextureFilter(min), toTextureFilter(mag));
    }

    @Override
    public final void setWrap(TextureParameters.TextureWrap u, TextureParameters.TextureWrap v) {
        texture.setWrap(toTextureWrap(u), toTextureWrap(v));
    }

    @Override
    public void dispose() {
        // Frees the GPU texture, so this object must not be used afterward.
        texture.dispose();
    }
}
