/*
 * Reads a "materials" list from parsed JSON and adds one Material2 per entry to the
 * MaterialGroupSpec, walking the entries through child/next links. Only entries whose "type" is
 * exactly "Phong" get colours, shininess and texture maps; any other entry is still added, with
 * just its name set. Map values index a root "textures" array. Each texture in turn points at an
 * entry of a root "images" array, whose "binary" index selects one face of the CubemapData and
 * whose fields give the byte range. readUvTransform is overridden to read a nine-value matrix.
 */
package com.talrerel.c.a.g.b.materialparser;

import com.badlogic.gdx.utils.JsonValue;
import com.talrerel.engine.core.assets.loader.spec.AmbientAttribute;
import com.talrerel.engine.core.assets.loader.spec.Attribute2.AttributeUsage;
import com.talrerel.engine.core.assets.loader.spec.Material2;
import com.talrerel.engine.core.assets.loader.spec.Material2.MaterialType;
import com.talrerel.engine.core.assets.loader.spec.MaterialGroupSpec;
import com.talrerel.assets.texture.data.CubemapData;
import com.talrerel.assets.texture.data.TextureData2;
import com.talrerel.assets.texture.data.TextureParameters.TextureFilter;
import com.talrerel.assets.texture.data.TextureParameters.TextureWrap;
import com.talrerel.util.collections.InnerArray;
import com.talrerel.core.graphics.math.vector.vec4.Color2;
import com.talrerel.math.Matrix32;

public final class PhongMaterialParser extends TextureLoader {
    @Override
    public final void load(MaterialGroupSpec modelData, Object data, TextureData2 dataTextures) {
        // The casts require data to be a JsonValue and dataTextures a CubemapData, or a
        // ClassCastException is thrown.
        JsonValue value = (JsonValue) data;
        CubemapData cubemapData = (CubemapData) dataTextures;
        JsonValue jsonMaterials = value.get("materials");
        if (jsonMaterials != null) {
            // The position counter runs alongside the linked walk and is used only in material
            // names.
            int i = 0;
            for (JsonValue jsonMaterial = jsonMaterials.child(); jsonMaterial != null; jsonMaterial = jsonMaterial.next()) {
                Material2 material = new Material2();
                String id = jsonMaterial.getString("name", null);
                material.textures = new InnerArray<>();
                material.names = new InnerArray<>();
                // A named entry keeps its name with the position appended, so "Steel" at position
                // 2 becomes "Steel-2"; an unnamed entry there becomes "material-2".
                if (id != null) {
                    material.names.add(id + "-" + i);
                } else {
                    material.names.add("material-" + i);
                }
                // Only Phong materials carry properties; other types keep the defaults.
                switch (jsonMaterial.getString("type")) {
                    case "Phong":
                        material.type = MaterialType.PHONG;
                        JsonValue color = jsonMaterial.get("color");
                        if (color != null) {
                            // Only the first three entries are read, as RGB; alpha is always 1.
                            material.diffuseColor = new Color2(Float.valueOf(color.getFloat(0)), Float.valueOf(color.getFloat(1)), Float.valueOf(color.getFloat(2)), Float.valueOf(1.0f));
                        }
                        JsonValue opacity = jsonMaterial.get("opacity");
                        if (opacity != null) {
                            material.opacity = opacity.asFloat();
                        }
                        JsonValue specular = jsonMaterial.get("specular");
                        if (specular != null) {
                            material.specularColor = new Color2(Float.valueOf(specular.getFloat(0)), Float.valueOf(specular.getFloat(1)), Float.valueOf(specular.getFloat(2)), Float.valueOf(1.0f));
                        }
                        JsonValue shininess = jsonMaterial.get("shininess");
                        if (shininess != null) {
                            // Shininess is divided by 255, so 128 becomes about 0.502;
                            // shininessInSpecMap set to true leaves the default in place.
                            if (!jsonMaterial.getBoolean("shininessInSpecMap", false)) {
                                material.shininess = shininess.asFloat() / 255.0f;
                            }
                        }
                        JsonValue uv0 = jsonMaterial.get("uv0Transform");
                        JsonValue uv1 = jsonMaterial.get("uv1Transform");
                        // Each UV transform is read once and reused by every map on that UV set.
                        Matrix32 uv0Transform = uv0 != null ? readUvTransform(uv0) : null;
                        Matrix32 uv1Transform = uv1 != null ? readUvTransform(uv1) : null;
                        JsonValue map = jsonMaterial.get("diffuseMap");
                        if (map != null) {
                            // Map values are integer indexes into the root "textures" array.
                            JsonValue diffuseMap = value.get("textures").get(map.asInt());
                            material.textures.add(buildTexture(diffuseMap, value, uv0Transform, AttributeUsage.USAGE_DIFFUSE, 0, cubemapData));
                            // Sets the diffuse colour to opaque white, replacing any "color" read
                            // above.
                            material.diffuseColor.set(1.0f, 1.0f, 1.0f, 1.0f);
                        }
                        map = jsonMaterial.get("lightMap");
                        if (map != null) {
                            JsonValue lightMap = value.get("textures").get(map.asInt());
                            // The light map alone uses the second UV set, with the uv1 transform
                            // and index 1.
                            material.textures.add(buildTexture(lightMap, value, uv1Transform, AttributeUsage.USAGE_AMBIENT, 1, cubemapData));
                        }
                        map = jsonMaterial.get("envMap");
                        if (map != null) {
                            JsonValue envMap = value.get("textures").get(map.asInt());
                            // The environment map becomes a reflection attribute with no UV
                            // transform.
                            material.textures.add(buildTexture(envMap, value, null, AttributeUsage.USAGE_REFLECTION, 0, cubemapData));
                        }
                        map = jsonMaterial.get("normalMap");
                        if (map != null) {
                            JsonValue normalMap = value.get("textures").get(map.asInt());
                            material.textures.add(buildTexture(normalMap, value, uv0Transform, AttributeUsage.USAGE_NORMAL, 0, cubemapData));
                        }
                        map = jsonMaterial.get("specularMap");
                        if (map != null) {
                            JsonValue specularMap = value.get("textures").get(map.asInt());
                            material.textures.add(buildTexture(specularMap, value, uv0Transform, AttributeUsage.USAGE_SPECULAR, 0, cubemapData));
                        }
                        break;
                    default:
                        break;
                }
                // The counter advances for every entry, Phong or not, so the suffixes follow list
                // order.
                i++;
                modelData.addMaterial(material);
            }
        }
    }

    /**
     * Names must match exactly in upper case; any other string returns null rather than throwing,
     * which leaves the attribute's filter null.
     */
    private static TextureFilter parseTextureFilter(String filter) {
        switch (filter) {
            case "LINEAR":
                return TextureFilter.LINEAR;
            case "LINEAR_MIPMAP_LINEAR":
                return TextureFilter.LINEAR_MIPMAP_LINEAR;
            case "LINEAR_MIPMAP_NEAREST":
                return TextureFilter.LINEAR_MIPMAP_NEAREST;
            case "NEAREST":
                return TextureFilter.NEAREST;
            case "NEAREST_MIPMAP_LINEAR":
                return TextureFilter.NEAREST_MIPMAP_LINEAR;
            case "NEAREST_MIPMAP_NEAREST":
                return TextureFilter.NEAREST_MIPMAP_NEAREST;
            default:
                return null;
        }
    }

    /**
     * Same rules as the filter parser: exact upper-case names, and null for anything else.
     */
    private static TextureWrap parseTextureWrap(String filter) {
        switch (filter) {
            case "REPEAT":
                return TextureWrap.REPEAT;
            case "MIRRORED_REPEAT":
                return TextureWrap.MIRRORED_REPEAT;
            case "CLAMP_TO_EDGE":
                return TextureWrap.CLAMP_TO_EDGE;
            default:
                return null;
        }
    }

    @Override
    public final AmbientAttribute buildTexture(JsonValue jTex, JsonValue rootJson, Matrix32 uvTransform, AttributeUsage usage, int index, CubemapData data) {
        // The inherited setup runs first; every field set below overwrites what it produced.
        AmbientAttribute attribute = super.buildTexture(jTex, rootJson, uvTransform, usage, index, data);
        // Missing filter and wrap fields default to LINEAR and REPEAT.
        attribute.minFilter = parseTextureFilter(jTex.getString("minFilter", "LINEAR"));
        attribute.magFilter = parseTextureFilter(jTex.getString("magFilter", "LINEAR"));
        attribute.uWrap = parseTextureWrap(jTex.getString("uWrap", "REPEAT"));
        attribute.vWrap = parseTextureWrap(jTex.getString("vWrap", "REPEAT"));
        // The texture's "image" field indexes the root "images" array, whose entry carries the
        // byte range and the "binary" index.
        JsonValue jImage = rootJson.get("images").get(jTex.getInt("image"));
        // The same "binary" index selects both the face data and, below, the face name used in the
        // path.
        attribute.data = data.getFace(jImage.getInt("binary"));
        attribute.offset = jImage.getInt("byteOffset");
        attribute.length = jImage.getInt("byteLength");
        // Face name "buf0" with byteOffset 256 and byteLength 4096 gives
        // "buf0__offset:256;length:4096".
        attribute.path = data.faceNames.get(jImage.getInt("binary")) + "__offset:" + attribute.offset + ";length:" + attribute.length;
        // Name defaults to the empty string, while path always carries the face name and range.
        attribute.name = jImage.getString("name", "");
        attribute.format = jImage.getString("format", "jpg");
        return attribute;
    }

    @Override
    final Matrix32 readUvTransform(JsonValue jsonUvTransform) {
        // Reads nine consecutive floats into the matrix in array order; an array shorter than nine
        // makes getFloat throw.
        return new Matrix32(new float[]{jsonUvTransform.getFloat(0), jsonUvTransform.getFloat(1), jsonUvTransform.getFloat(2), jsonUvTransform.getFloat(3), jsonUvTransform.getFloat(4), jsonUvTransform.getFloat(5), jsonUvTransform.getFloat(6), jsonUvTransform.getFloat(7), jsonUvTransform.getFloat(8)});
    }
}
