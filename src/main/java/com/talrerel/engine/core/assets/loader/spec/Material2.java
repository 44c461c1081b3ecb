package com.talrerel.engine.core.assets.loader.spec;

import com.talrerel.core.graphics.math.vector.vec4.Color2;
import com.talrerel.util.collections.InnerArray;

/** A material as parsed from a model file: shading model, colours, flags and textures. */
public final class Material2 {
    public enum MaterialType {
        DEFAULT,
        LAMBERT,
        PHONG,
        COOKTORRANCE,
        VELVET
    }

    /** The first name is the id that nodes use to refer to this material. */
    public InnerArray<String> names = new InnerArray<>();
    public MaterialType type;
    public Color2 ambientColor;
    public Color2 diffuseColor;
    public Color2 specularColor;
    public Color2 emissiveColor;
    public Color2 reflectionColor;
    public float shininess;
    public float opacity = 1.0f;
    public boolean transparent;
    public boolean alphaTest;
    public boolean doubleSided;
    public float diffuseCoefficient = 1.0f;
    public float specularCoefficient = 1.0f;
    public InnerArray<Attribute2> textures;
}
