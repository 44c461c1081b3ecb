/*
 * Parses MTL text line by line with one current material. A newmtl line creates a Phong material
 * with an empty texture list and passes it to spec at once. The statements after it then fill that
 * same object until the next newmtl. Statements before the first newmtl, blank lines and unknown
 * keywords change nothing.
 */
package com.talrerel.c.a.g.b.materialparser;

import com.talrerel.assets.texture.data.TextureData2;
import com.talrerel.core.graphics.math.vector.vec4.Color2;
import com.talrerel.engine.core.assets.loader.spec.Attribute2;
import com.talrerel.engine.core.assets.loader.spec.Attribute2.AttributeUsage;
import com.talrerel.engine.core.assets.loader.spec.Material2;
import com.talrerel.engine.core.assets.loader.spec.MaterialGroupSpec;
import com.talrerel.util.collections.InnerArray;

/**
 * Reads the Wavefront MTL statements of a source model: newmtl, Ka, Kd, Ks, Ke, Ns, d and the
 * map_Kd, map_Ks, map_Ka, map_Ke, map_bump and norm texture maps. Other lines are skipped.
 */
public final class SourceMaterialParser extends MaterialParser<TextureData2, String> {

    @Override
    public void load(MaterialGroupSpec spec, String content, TextureData2 data) {
        Material2 material = null;
        // Splitting on \n alone also works for \r\n files, because trim removes the trailing \r
        // before tokenizing.
        for (String line : content.split("\n")) {
            // A blank line trims to "", splits into one empty token and matches no case below.
            String[] tokens = line.trim().split("\\s+");
            if (tokens[0].equals("newmtl")) {
                material = new Material2();
                // A newmtl line without a name throws ArrayIndexOutOfBoundsException here.
                material.names.add(tokens[1]);
                material.type = Material2.MaterialType.PHONG;
                material.textures = new InnerArray<>();
                spec.addMaterial(material);
            } else if (material != null) {
                // Keywords match case-sensitively, and comment lines starting with # fall to the
                // default case.
                switch (tokens[0]) {
                    case "Ka":
                        material.ambientColor = readColor(tokens);
                        break;
                    case "Kd":
                        material.diffuseColor = readColor(tokens);
                        break;
                    case "Ks":
                        material.specularColor = readColor(tokens);
                        break;
                    case "Ke":
                        material.emissiveColor = readColor(tokens);
                        break;
                    case "Ns":
                        // Ns sets shininess and d sets opacity from the first number after the
                        // keyword, so "d 0.5" gives 0.5; a non-number throws
                        // NumberFormatException, which is not caught here.
                        material.shininess = Float.parseFloat(tokens[1]);
                        break;
                    case "d":
                        material.opacity = Float.parseFloat(tokens[1]);
                        break;
                    case "map_Kd":
                        addTexture(material, tokens, AttributeUsage.USAGE_DIFFUSE);
                        break;
                    case "map_Ks":
                        addTexture(material, tokens, AttributeUsage.USAGE_SPECULAR);
                        break;
                    case "map_Ka":
                        addTexture(material, tokens, AttributeUsage.USAGE_AMBIENT);
                        break;
                    case "map_Ke":
                        addTexture(material, tokens, AttributeUsage.USAGE_EMISSIVE);
                        break;
                    case "map_bump":
                        addTexture(material, tokens, AttributeUsage.USAGE_BUMP);
                        break;
                    case "norm":
                        addTexture(material, tokens, AttributeUsage.USAGE_NORMAL);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /** The file name is the statement's last token; options before it are ignored. */
    private static void addTexture(Material2 material, String[] tokens, AttributeUsage usage) {
        Attribute2 texture = new Attribute2();
        // For example, "map_Kd -s 2 2 1 wood.png" gives the path wood.png.
        texture.path = tokens[tokens.length - 1];
        texture.usage = usage;
        material.textures.add(texture);
    }

    private static Color2 readColor(String[] tokens) {
        // Reads exactly three numbers after the keyword, with alpha 1, so transparency comes only
        // from d; fewer than three numbers throw ArrayIndexOutOfBoundsException.
        return new Color2(Float.parseFloat(tokens[1]), Float.parseFloat(tokens[2]), Float.parseFloat(tokens[3]), 1.0f);
    }
}
