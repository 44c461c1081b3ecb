package com.talrerel.assets.texture.data;

import com.talrerel.cache.session.Session2;
import com.talrerel.util.collections.InnerArray;

import java.io.ByteArrayInputStream;
import java.util.Map;

/** Simple cubemap container to facilitate retrieval of face data. **/
public final class CubemapData implements TextureData2<Session2> {
    /** Cubemap textures, indexed through {@link #faceIndices}. **/
    public ByteArrayInputStream[] faces;

    /** Cubemap face names. **/
    public InnerArray<String> faceNames;

    /** Texture name. */
    public String name;

    /** Index of the {@link #faces} array for every face name. **/
    public Map<String, Integer> faceIndices;

    /** Width. */
    public int width;

    /** Height. */
    public int height;


    /** Gets the texture for the index corresponding to the {@link #faceNames} array.
     * @param index Index of the array.
     * @return The stream stored for that face.
     * @throws NullPointerException if the cubemap data doesn't contain an entry for the desired {@code index}. */
    public ByteArrayInputStream getFace(final int index) {
        // Two lookups: index picks a face name, the map turns the name into a slot of faces. A
        // name missing from the map unboxes null and throws.
        return faces[faceIndices.get(faceNames.get(index))];
    }
}
