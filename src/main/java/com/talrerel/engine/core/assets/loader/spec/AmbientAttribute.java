package com.talrerel.engine.core.assets.loader.spec;

import com.talrerel.assets.texture.data.TextureParameters.TextureFilter;
import com.talrerel.assets.texture.data.TextureParameters.TextureWrap;

import java.io.ByteArrayInputStream;

/** A texture embedded in the model file: a byte range of one of its binaries. */
public class AmbientAttribute extends Attribute2 {
    public ByteArrayInputStream data;
    /** Byte offset and length of the image in {@link #data}. */
    public int offset;
    public int length;
    public String name;
    public String format;
    public TextureFilter minFilter;
    public TextureFilter magFilter;
    public TextureWrap uWrap;
    public TextureWrap vWrap;
    /** Intensity of a light map; 0 turns it off. */
    public float value = 1.0f;
}
