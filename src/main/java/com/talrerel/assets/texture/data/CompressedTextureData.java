package com.talrerel.assets.texture.data;

import com.talrerel.cache.bundle.Bundle2;

/** Texture data that will create a compressed bundle. */
public final class CompressedTextureData extends BaseTextureData<Bundle2> {
    /** Creates a new texture data with the specified {@code fileName} and fresh parameters.
     *
     * @see BaseTextureData#BaseTextureData(String)
     */
    public CompressedTextureData(final String fileName) {
        super(fileName);
        // Replaces the parameters object built by the superclass, so this instance never shares
        // state with it, then reapplies the same defaults.
        this.parameters = new TextureParameters();
        this.parameters.minFilter = TextureParameters.TextureFilter.LINEAR;
        this.parameters.magFilter = TextureParameters.TextureFilter.LINEAR;
        this.parameters.wrapS = TextureParameters.TextureWrap.REPEAT;
        this.parameters.wrapT = TextureParameters.TextureWrap.REPEAT;
    }

    @Override
    public boolean isCompressed() {
        // Marks this data as producing a compressed bundle rather than a session.
        return true;
    }
}
