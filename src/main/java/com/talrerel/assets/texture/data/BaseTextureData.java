package com.talrerel.assets.texture.data;

import com.talrerel.cache.Releasable;

/** Base texture data.
 *
 * @param <T> Releasable type created from this data. */
public class BaseTextureData<T extends Releasable> implements TextureData2<T> {
    /** Texture name. */
    public String fileName;

    /** Parameters that will be used to create the corresponding texture data. */
    public TextureParameters parameters = new TextureParameters();

    /** Format flag set by the loaders from the model version. */
    public boolean legacyFormat;

    /** Creates a new Texture data.
     *
     * @param fileName Texture filename. */
    public BaseTextureData(final String fileName) {
        // Every new instance gets linear filtering and repeat wrapping, overriding the nearest and
        // clamp defaults of TextureParameters.
        this.fileName = fileName;
        this.parameters.minFilter = TextureParameters.TextureFilter.LINEAR;
        this.parameters.magFilter = TextureParameters.TextureFilter.LINEAR;
        this.parameters.wrapS = TextureParameters.TextureWrap.REPEAT;
        this.parameters.wrapT = TextureParameters.TextureWrap.REPEAT;
    }

    /** Returns true if the texture is compressed. */
    public boolean isCompressed() {
        // Subclasses that produce compressed output override this; the base data is always
        // uncompressed.
        return false;
    }
}
