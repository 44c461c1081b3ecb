/*
 * Turns the "materials" array of a parsed JSON document into Material2 entries added to the given
 * MaterialGroupSpec, one per array element in order. Each material gets colours, opacity,
 * transparency and shininess from its JSON fields, then one texture attribute per referenced map.
 * A map value is an integer index into the root "textures" array. buildTexture adds the texture's
 * byte range and format on top of the inherited texture setup, so each attribute points at a slice
 * of the binary data passed in as CubemapData.
 */
package com.talrerel.c.a.g.b.materialparser;

import com.badlogic.gdx.utils.JsonValue;
import com.talrerel.engine.core.assets.loader.spec.AmbientAttribute;
import com.talrerel.engine.core.assets.loader.spec.Attribute2.AttributeUsage;
import com.talrerel.engine.core.assets.loader.spec.Material2;
import com.talrerel.engine.core.assets.loader.spec.MaterialGroupSpec;
import com.talrerel.assets.texture.data.CubemapData;
import com.talrerel.assets.texture.data.TextureData2;
import com.talrerel.util.collections.InnerArray;
import com.talrerel.core.graphics.math.vector.vec4.Color2;
import com.talrerel.math.Matrix32;

public final class IndexedMaterialParser extends TextureLoader {
    @Override
    public final void load(MaterialGroupSpec modelData, Object data, TextureData2 dataTextures) {
        // The casts fix the input types: data must be a JsonValue and dataTextures a CubemapData,
        // or a ClassCastException is thrown.
        JsonValue value = (JsonValue) data;
        CubemapData cubemapData = (CubemapData) dataTextures;
        JsonValue jsonMaterials = value.get("materials");
        // Without a "materials" entry nothing is added to the spec.
        if (jsonMaterials != null) {
            for (int i = 0; i < jsonMaterials.size; i++) {
                JsonValue jsonMaterial = jsonMaterials.get(i);
                Material2 material = new Material2();
                // Names come from the array position, so the third element becomes "material-2".
                material.names.add("material-" + i);
                material.textures = new InnerArray<>();
                // A missing "type" is read as "phong".
                material.type = parseMaterialType(jsonMaterial.getString("type", "phong"));
                JsonValue color = jsonMaterial.get("diffuseColor");
                if (color != null) {
                    // Only the first three entries are read, as RGB; alpha is always 1.
                    material.diffuseColor = new Color2(Float.valueOf(color.getFloat(0)), Float.valueOf(color.getFloat(1)), Float.valueOf(color.getFloat(2)), Float.valueOf(1.0f));
                }
                JsonValue opacity = jsonMaterial.get("opacity");
                if (opacity != null) {
                    material.opacity = opacity.asFloat();
                }
                material.transparent = jsonMaterial.getBoolean("transparent", false);
                JsonValue specular = jsonMaterial.get("specularColor");
                if (specular != null) {
                    material.specularColor = new Color2(Float.valueOf(specular.getFloat(0)), Float.valueOf(specular.getFloat(1)), Float.valueOf(specular.getFloat(2)), Float.valueOf(1.0f));
                }
                JsonValue shininess = jsonMaterial.get("shininess");
                if (shininess != null) {
                    // Shininess is divided by 255, so 128 becomes about 0.502; when
                    // shininessInSpecMap is true the value is ignored and the material keeps its
                    // default.
                    if (!jsonMaterial.getBoolean("shininessInSpecMap", false)) {
                        material.shininess = shininess.asFloat() / 255.0f;
                    }
                }
                JsonValue uv0 = jsonMaterial.get("uv0Operator");
                JsonValue uv1 = jsonMaterial.get("uv1Operator");
                // Each UV transform is read once and shared by every map on that UV set.
                Matrix32 uv0Operator = uv0 != null ? readUvTransform(uv0) : null;
                Matrix32 uv1Operator = uv1 != null ? readUvTransform(uv1) : null;
                JsonValue map = jsonMaterial.get("diffuseMap");
                if (map != null) {
                    // The map value indexes the root "textures" array; the diffuse, normal and
                    // specular maps all use the uv0 transform with index 0.
                    material.textures.add(buildTexture(value.get("textures").get(map.asInt()), value, uv0Operator, AttributeUsage.USAGE_DIFFUSE, 0, cubemapData));
                    // Sets the diffuse colour to opaque white, replacing any diffuseColor read
                    // above.
                    material.diffuseColor.set(1.0f, 1.0f, 1.0f, 1.0f);
                }
                map = jsonMaterial.get("lightMap");
                if (map != null) {
                    // The light map is the only map on the second UV set: it takes the uv1
                    // transform and index 1.
                    material.textures.add(buildTexture(value.get("textures").get(map.asInt()), value, uv1Operator, AttributeUsage.USAGE_AMBIENT, 1, cubemapData));
                }
                map = jsonMaterial.get("refractionRatioMap");
                if (map != null) {
                    // The refraction-ratio map is built as a reflection attribute with no UV
                    // transform.
                    material.textures.add(buildTexture(value.get("textures").get(map.asInt()), value, null, AttributeUsage.USAGE_REFLECTION, 0, cubemapData));
                }
                map = jsonMaterial.get("normalMap");
                if (map != null) {
                    material.textures.add(buildTexture(value.get("textures").get(map.asInt()), value, uv0Operator, AttributeUsage.USAGE_NORMAL, 0, cubemapData));
                }
                map = jsonMaterial.get("specularMap");
                if (map != null) {
                    material.textures.add(buildTexture(value.get("textures").get(map.asInt()), value, uv0Operator, AttributeUsage.USAGE_SPECULAR, 0, cubemapData));
                }
                // Each material is added only after all of its textures, so the spec receives
                // materials in array order.
                modelData.addMaterial(material);
            }
        }
    }

    @Override
    public final AmbientAttribute buildTexture(JsonValue jTex, JsonValue rootJson, Matrix32 uvTransform, AttributeUsage usage, int index, CubemapData data) {
        // The inherited setup fills the common fields first; the lines below then overwrite data,
        // range, path, name and format.
        AmbientAttribute attribute = super.buildTexture(jTex, rootJson, uvTransform, usage, index, data);
        attribute.data = data.faces[data.width];
        // "offset" and "size" have no defaults, so a texture entry that lacks either makes getInt
        // throw.
        attribute.offset = jTex.getInt("offset");
        attribute.length = jTex.getInt("size");
        // Path and name are built from the byte range, so offset 1024 and size 2048 give
        // "texture__offset:1024;length:2048".
        attribute.path = "texture__offset:" + attribute.offset + ";length:" + attribute.length;
        attribute.name = attribute.path;
        // Format defaults to "jpg" when absent.
        attribute.format = jTex.getString("format", "jpg");
        return attribute;
    }
}
