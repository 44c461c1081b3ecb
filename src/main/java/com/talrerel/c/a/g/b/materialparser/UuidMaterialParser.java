/*
 * Converts the "materials" list of a parsed JSON document into Material2 entries on the
 * MaterialGroupSpec, naming each one by its "uuid" field. It reads colour, opacity, transparency
 * and shininess fields, halving the specular colour on the way. Texture maps are referenced by
 * string key into a root "textures" object. buildTexture names each texture attribute by its uuid
 * and records the byte range and format from the texture entry.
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

public final class UuidMaterialParser extends TextureLoader {
    @Override
    public final void load(MaterialGroupSpec modelData, Object data, TextureData2 dataTextures) {
        JsonValue value = (JsonValue) data;
        // The casts require data to be a JsonValue and dataTextures a CubemapData, or a
        // ClassCastException is thrown.
        CubemapData cubemapData = (CubemapData) dataTextures;
        JsonValue jsonMaterials = value.get("materials");
        if (jsonMaterials != null) {
            for (JsonValue jsonMaterial = jsonMaterials.child(); jsonMaterial != null; jsonMaterial = jsonMaterial.next()) {
                Material2 material = new Material2();
                // getString without a default throws when "uuid" is missing.
                material.names.add(jsonMaterial.getString("uuid"));
                material.textures = new InnerArray<>();
                // A missing "type" is read as "phong".
                material.type = parseMaterialType(jsonMaterial.getString("type", "phong"));
                JsonValue color = jsonMaterial.get("diffuseColor");
                if (color != null) {
                    material.diffuseColor = new Color2(Float.valueOf(color.getFloat(0)), Float.valueOf(color.getFloat(1)), Float.valueOf(color.getFloat(2)), Float.valueOf(1.0f));
                }
                JsonValue opacity = jsonMaterial.get("opacity");
                if (opacity != null) {
                    material.opacity = opacity.asFloat();
                }
                material.transparent = jsonMaterial.getBoolean("transparent", false);
                JsonValue specular = jsonMaterial.get("specularColor");
                if (specular != null) {
                    // Specular channels are halved, so [1.0, 0.8, 0.4] becomes (0.5, 0.4, 0.2),
                    // with alpha fixed at 1.
                    material.specularColor = new Color2(Float.valueOf(specular.getFloat(0) / 2.0f), Float.valueOf(specular.getFloat(1) / 2.0f), Float.valueOf(specular.getFloat(2) / 2.0f), Float.valueOf(1.0f));
                }
                JsonValue shininess = jsonMaterial.get("shininess");
                if (shininess != null) {
                    // Shininess is divided by 255 unless shininessInSpecMap is true, in which case
                    // the default stays.
                    if (!jsonMaterial.getBoolean("shininessInSpecMap", false)) {
                        material.shininess = shininess.asFloat() / 255.0f;
                    }
                }
                JsonValue uv0 = jsonMaterial.get("uv0Operator");
                JsonValue uv1 = jsonMaterial.get("uv1Operator");
                // Each UV transform is read once and shared by every map on that UV set.
                Matrix32 uv0Operator = uv0 != null ? readUvTransform(uv0) : null;
                Matrix32 uv1Operator = uv1 != null ? readUvTransform(uv1) : null;
                // An absent map field reads as the empty string, and the check below treats that
                // as no map.
                String diffuseMap = jsonMaterial.getString("diffuseMap", "");
                if (!diffuseMap.isEmpty()) {
                    // The string is a key into the root "textures" object; the diffuse, normal and
                    // specular maps use the uv0 transform and index 0.
                    material.textures.add(buildTexture(value.get("textures").get(diffuseMap), value, uv0Operator, AttributeUsage.USAGE_DIFFUSE, 0, cubemapData));
                    // Sets the diffuse colour to opaque white, replacing any diffuseColor read
                    // above.
                    material.diffuseColor.set(1.0f, 1.0f, 1.0f, 1.0f);
                }
                String lightMap = jsonMaterial.getString("lightMap", "");
                if (!lightMap.isEmpty()) {
                    // The light map is the one map on the second UV set, with the uv1 transform
                    // and index 1.
                    material.textures.add(buildTexture(value.get("textures").get(lightMap), value, uv1Operator, AttributeUsage.USAGE_AMBIENT, 1, cubemapData));
                }
                String envMap = jsonMaterial.getString("envMap", "");
                if (!envMap.isEmpty()) {
                    // The environment map becomes a reflection attribute with no UV transform.
                    material.textures.add(buildTexture(value.get("textures").get(envMap), value, null, AttributeUsage.USAGE_REFLECTION, 0, cubemapData));
                }
                String normalMap = jsonMaterial.getString("normalMap", "");
                if (!normalMap.isEmpty()) {
                    material.textures.add(buildTexture(value.get("textures").get(normalMap), value, uv0Operator, AttributeUsage.USAGE_NORMAL, 0, cubemapData));
                }
                String specularMap = jsonMaterial.getString("specularMap", "");
                if (!specularMap.isEmpty()) {
                    material.textures.add(buildTexture(value.get("textures").get(specularMap), value, uv0Operator, AttributeUsage.USAGE_SPECULAR, 0, cubemapData));
                }
                modelData.addMaterial(material);
            }
        }
    }

    @Override
    public final AmbientAttribute buildTexture(JsonValue jTex, JsonValue rootJson, Matrix32 uvTransform, AttributeUsage usage, int index, CubemapData data) {
        // The inherited setup runs first; the fields below overwrite its data, range, path, name
        // and format.
        AmbientAttribute attribute = super.buildTexture(jTex, rootJson, uvTransform, usage, index, data);
        attribute.data = data.faces[data.width];
        // "offset" and "size" have no defaults, so a texture entry that lacks either makes getInt
        // throw.
        attribute.offset = jTex.getInt("offset");
        attribute.length = jTex.getInt("size");
        // Path joins uuid and byte range, so uuid "ab" with offset 0 and size 512 gives
        // "ab__offset:0;length:512".
        attribute.path = jTex.getString("uuid", "") + "__offset:" + attribute.offset + ";length:" + attribute.length;
        attribute.name = jTex.getString("uuid", "");
        // Format defaults to "jpg" when absent.
        attribute.format = jTex.getString("format", "jpg");
        return attribute;
    }
}
