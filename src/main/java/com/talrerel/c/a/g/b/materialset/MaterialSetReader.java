/*
 * Parses JSON text into a MaterialSet. The set's model id is the root "id", and its material list
 * holds the "id" of each child of "materials", in document order.
 */
package com.talrerel.c.a.g.b.materialset;

import com.badlogic.gdx.utils.BaseJsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.talrerel.util.collections.InnerArray;

import java.io.ByteArrayInputStream;

public final class MaterialSetReader {
    protected final BaseJsonReader jsonReader;

    public MaterialSetReader(BaseJsonReader jsonReader) {
        this.jsonReader = jsonReader;
    }

    public final MaterialSet parseMaterialSet(String jsonData) {
        // getBytes encodes the text with the platform default charset before the reader parses it.
        JsonValue root = this.jsonReader.parse(new ByteArrayInputStream(jsonData.getBytes()));
        // require makes a missing root "id" throw instead of yielding null.
        return new MaterialSet(root.require("id").asString(), readMaterialIds(root));
    }

    private static InnerArray<String> readMaterialIds(JsonValue root) {
        InnerArray<String> ids = new InnerArray<>();
        JsonValue materials = root.get("materials");
        // Without a "materials" entry the set gets an empty list.
        if (materials != null) {
            for (JsonValue child = materials.child; child != null; child = child.next) {
                if (child != null) {
                    // Each child must have an "id"; otherwise get returns null and asString throws
                    // NullPointerException.
                    ids.add(child.get("id").asString());
                }
            }
        }
        return ids;
    }
}
