package com.talrerel.assets.texture.data;

/** Stores texture file data and define its target format.
 *
 * @param <T> Type created from this data. */
public interface TextureData2<T> {
}
