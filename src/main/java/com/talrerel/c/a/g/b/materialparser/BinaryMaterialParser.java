/*
 * Reads the materials in one fixed order through a DataInputStream, so each field must be stored
 * as a big-endian int or float, or as modified UTF-8 with a two-byte length. Each material is
 * passed to spec as soon as it is read, so a failure part way through comes after the earlier ones
 * were already passed.
 */
package com.talrerel.c.a.g.b.materialparser;

import com.talrerel.assets.error.AssetException;
import com.talrerel.assets.texture.data.TextureData2;
import com.talrerel.core.graphics.math.vector.vec4.Color2;
import com.talrerel.engine.core.assets.loader.spec.Attribute2;
import com.talrerel.engine.core.assets.loader.spec.Attribute2.AttributeUsage;
import com.talrerel.engine.core.assets.loader.spec.Material2;
import com.talrerel.engine.core.assets.loader.spec.MaterialGroupSpec;
import com.talrerel.util.collections.InnerArray;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the material block of an I3DB file: a count, then per material its name, its type, the
 * diffuse and specular colours (r, g, b, a), shininess, opacity and its textures (file name,
 * usage name such as "DIFFUSE", UV set).
 */
public final class BinaryMaterialParser extends MaterialParser<TextureData2, DataInputStream> {

    @Override
    public void load(MaterialGroupSpec spec, DataInputStream content, TextureData2 data) {
        try {
            // A zero or negative count reads no material.
            int count = content.readInt();
            for (int i = 0; i < count; i++) {
                Material2 material = new Material2();
                material.names.add(content.readUTF());
                material.type = parseMaterialType(content.readUTF());
                material.diffuseColor = readColor(content);
                material.specularColor = readColor(content);
                material.shininess = content.readFloat();
                material.opacity = content.readFloat();
                int textureCount = content.readInt();
                material.textures = new InnerArray<>();
                for (int t = 0; t < textureCount; t++) {
                    Attribute2 texture = new Attribute2();
                    texture.path = content.readUTF();
                    // The stored name gets the USAGE_ prefix exactly as written, so "DIFFUSE"
                    // gives USAGE_DIFFUSE, and a name without a matching constant throws
                    // IllegalArgumentException.
                    texture.usage = AttributeUsage.valueOf("USAGE_" + content.readUTF());
                    texture.uvIndex = content.readInt();
                    material.textures.add(texture);
                }
                spec.addMaterial(material);
            }
        } catch (IOException | IllegalArgumentException e) {
            // A stream that ends early (EOFException is an IOException) and an unknown usage both
            // surface as an AssetException carrying the cause's message.
            throw new AssetException("Material Parser I3DB", "Error while reading materials. " + e.getMessage());
        }
    }

    private static Color2 readColor(DataInputStream content) throws IOException {
        // Java evaluates arguments left to right, so the four floats are read as r, g, b and a.
        return new Color2(content.readFloat(), content.readFloat(), content.readFloat(), content.readFloat());
    }
}
