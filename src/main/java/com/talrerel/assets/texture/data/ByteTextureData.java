package com.talrerel.assets.texture.data;

import com.talrerel.cache.session.Session2;

import java.io.ByteArrayInputStream;

/** Texture data read from bytes. */
public final class ByteTextureData extends BaseTextureData<Session2> {
    /** Data will be placed here. */
    public ByteArrayInputStream data;

    /** Creates a new Byte texture data with the specified {@code fileName}. */
    public ByteTextureData(final String fileName) {
        super(fileName);
    }

    /** Creates a new Byte texture data with a null {@link #fileName}. */
    public ByteTextureData() {
        // Loaders that identify the texture by another argument can leave the name null.
        super(null);
    }
}
