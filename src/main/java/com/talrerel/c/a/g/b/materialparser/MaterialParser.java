/*
 * Holds shared helpers for material loaders. They map alpha-mode and material-type strings to
 * enums, ignoring case, and declare the abstract load that fills a MaterialGroupSpec from data
 * content and texture data of type P.
 */
package com.talrerel.c.a.g.b.materialparser;

import com.talrerel.assets.error.AssetException;
import com.talrerel.engine.core.assets.loader.spec.Material2.MaterialType;
import com.talrerel.engine.core.assets.loader.spec.MaterialGroupSpec;
import com.talrerel.assets.texture.data.TextureData2;

import java.util.HashMap;
import java.util.Map;

public abstract class MaterialParser<P extends TextureData2, DataContent> {
    public static Map<String, AlphaMode> alphaModes = new HashMap<>();

    public enum AlphaMode {
        ALPHA_MODE_DEFAULT,
        ALPHA_MODE_ADD,
        ALPHA_MODE_MULT
    }

    /**
     * "ADD" and "MULT" match in any case and every other string gives the default mode; a null
     * argument throws NullPointerException.
     */
    public static AlphaMode parseAlphaMode(String propertyAlphaMode) {
        if (propertyAlphaMode.equalsIgnoreCase("ADD")) {
            return AlphaMode.ALPHA_MODE_ADD;
        }
        if (propertyAlphaMode.equalsIgnoreCase("MULT")) {
            return AlphaMode.ALPHA_MODE_MULT;
        }
        return AlphaMode.ALPHA_MODE_DEFAULT;
    }

    protected final MaterialType parseMaterialType(String materialType) {
        // Lowercasing first makes "Phong" and "PHONG" both resolve to PHONG.
        String materialTypeLowerCase = materialType.toLowerCase();
        switch (materialTypeLowerCase) {
            case "default":
                return MaterialType.DEFAULT;
            case "lambert":
                return MaterialType.LAMBERT;
            case "phong":
                return MaterialType.PHONG;
            case "cooktorrance":
                return MaterialType.COOKTORRANCE;
            case "velvet":
                return MaterialType.VELVET;
            default:
                // An unknown type fails the load instead of falling back, and the message names
                // the concrete parser class.
                throw new AssetException(getClass().getName(), "Unknow material type : " + materialTypeLowerCase + ", use [default, lambert, phong, cooktorrance, velvet]");
        }
    }

    /**
     * Implementations add their materials to materialGroupSpec; the parsers in this package cast
     * dataContent to a JsonValue.
     */
    public abstract void load(MaterialGroupSpec materialGroupSpec, DataContent dataContent, P p);
}
