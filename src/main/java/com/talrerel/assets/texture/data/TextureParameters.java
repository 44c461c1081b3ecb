package com.talrerel.assets.texture.data;

import com.talrerel.cache.surface.Surface;

import java.io.ByteArrayInputStream;

/** Texture parameters for a specific texture. */
public final class TextureParameters implements TextureData2<Surface> {

    /** Raw data for the texture that can be parsed. */
    public ByteArrayInputStream data;

    /** Texture format. */
    public String format;

    /** Width. */
    public int width;

    /** Height. */
    public int height;

    /** True if the texture is compressed. */
    public boolean compressed;

    /** True if the texture should generate mipmaps. */
    public boolean generateMipmaps;

    /** True if the texture should use mipmaps. */
    public boolean mipmap;

    /** Minifying function. */
    public TextureFilter minFilter = TextureFilter.NEAREST;

    /** Magnifying function. */
    public TextureFilter magFilter = TextureFilter.NEAREST;

    /** X wrapping. */
    public TextureWrap wrapS = TextureWrap.CLAMP_TO_EDGE;

    /** Y wrapping. */
    public TextureWrap wrapT = TextureWrap.CLAMP_TO_EDGE;

    /**
     * Filtering types for textures.
     */
    public enum TextureFilter {
        /**
         * Plain filters only sample the base level; the MIPMAP variants need mipmaps present, so
         * pair them with mipmap or generateMipmaps.
         */
        NEAREST,

        NEAREST_MIPMAP_NEAREST,

        NEAREST_MIPMAP_LINEAR,

        LINEAR,

        LINEAR_MIPMAP_NEAREST,

        /**
         * Order matters if ordinals are ever persisted or mapped to native constants; append new
         * values at the end.
         */
        LINEAR_MIPMAP_LINEAR
    }

    /**
     * Wrapping types for textures.
     **/
    public enum TextureWrap {
        /**
         * Default repeat type.
         */
        REPEAT,

        /**
         * Mirrored repeat.
         */
        MIRRORED_REPEAT,

        /**
         * Clamp to edge.
         */
        CLAMP_TO_EDGE;
    }
}
