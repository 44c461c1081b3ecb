/*
 * Walks the "materials" array through its child and next links and builds one material per entry,
 * with defaults for absent fields. Each material is passed to spec in file order, and a model
 * without the array adds nothing. Textures are built by readTexture and colours by readColor, and
 * an entry's alphaMode is parsed and kept under its id.
 */
package com.talrerel.c.a.g.b.materialparser;

import com.badlogic.gdx.utils.JsonValue;
import com.talrerel.assets.error.AssetException;
import com.talrerel.assets.texture.data.TextureData2;
import com.talrerel.core.graphics.math.vector.vec2.Vector22;
import com.talrerel.core.graphics.math.vector.vec4.Color2;
import com.talrerel.engine.core.assets.loader.spec.Attribute2;
import com.talrerel.engine.core.assets.loader.spec.Attribute2.AttributeUsage;
import com.talrerel.engine.core.assets.loader.spec.Material2;
import com.talrerel.engine.core.assets.loader.spec.MaterialGroupSpec;
import com.talrerel.util.collections.InnerArray;

/**
 * Reads the materials of a JSON model in the G3DJ layout: an id, colours as [r, g, b(, a)],
 * opacity, shininess and textures by file name. A material's "alphaMode" is recorded in
 * {@link #alphaModes} under its id.
 */
public final class BlendingConfig extends MaterialParser<TextureData2, JsonValue> {

    @Override
    public void load(MaterialGroupSpec spec, JsonValue json, TextureData2 data) {
        JsonValue materials = json.get("materials");
        if (materials == null) {
            return;
        }
        for (JsonValue jsonMaterial = materials.child; jsonMaterial != null; jsonMaterial = jsonMaterial.next) {
            Material2 material = new Material2();
            // getString without a default needs "id" to be present, since libGDX's JsonValue
            // throws for an absent name.
            String id = jsonMaterial.getString("id");
            material.names.add(id);
            material.type = parseMaterialType(jsonMaterial.getString("type", "default"));
            material.ambientColor = readColor(jsonMaterial.get("ambient"));
            material.diffuseColor = readColor(jsonMaterial.get("diffuse"));
            material.specularColor = readColor(jsonMaterial.get("specular"));
            material.emissiveColor = readColor(jsonMaterial.get("emissive"));
            material.reflectionColor = readColor(jsonMaterial.get("reflection"));
            // Absent opacity means fully opaque (1), and absent shininess means 0.
            material.opacity = jsonMaterial.getFloat("opacity", 1.0f);
            material.shininess = jsonMaterial.getFloat("shininess", 0.0f);
            String alphaMode = jsonMaterial.getString("alphaMode", null);
            if (alphaMode != null) {
                // Materials without an alphaMode get no entry.
                alphaModes.put(id, parseAlphaMode(alphaMode));
            }
            JsonValue textures = jsonMaterial.get("textures");
            // Without a "textures" array, this method leaves material.textures as the new
            // Material2 holds it.
            if (textures != null) {
                material.textures = new InnerArray<>(textures.size);
                for (JsonValue jsonTexture = textures.child; jsonTexture != null; jsonTexture = jsonTexture.next) {
                    material.textures.add(readTexture(jsonTexture));
                }
            }
            spec.addMaterial(material);
        }
    }

    private static Attribute2 readTexture(JsonValue jsonTexture) {
        Attribute2 texture = new Attribute2();
        texture.path = jsonTexture.getString("filename");
        // "type" must be present, and toUpperCase uses the default locale.
        String type = jsonTexture.getString("type");
        try {
            // Matching ignores the file's case, so "diffuse" and "Diffuse" both give
            // USAGE_DIFFUSE; no match ends the load with an AssetException naming the type.
            texture.usage = AttributeUsage.valueOf("USAGE_" + type.toUpperCase());
        } catch (IllegalArgumentException e) {
            throw new AssetException("Material Parser G3DJ", "Unknown texture type : " + type);
        }
        JsonValue translation = jsonTexture.get("uvTranslation");
        if (translation != null) {
            // Only the first two elements of uvTranslation and uvScaling are read, as u and v.
            texture.offset = new Vector22(translation.getFloat(0), translation.getFloat(1));
        }
        JsonValue scaling = jsonTexture.get("uvScaling");
        if (scaling != null) {
            texture.scale = new Vector22(scaling.getFloat(0), scaling.getFloat(1));
        }
        return texture;
    }

    /** A missing colour stays null; a colour without alpha is opaque. */
    private static Color2 readColor(JsonValue color) {
        if (color == null) {
            return null;
        }
        // For example, [1, 0.5, 0] gives alpha 1.0, while [1, 0.5, 0, 0.25] keeps 0.25.
        return new Color2(color.getFloat(0), color.getFloat(1), color.getFloat(2), color.size > 3 ? color.getFloat(3) : 1.0f);
    }
}
