package com.talrerel.engine.core.assets.loader.spec;

import com.talrerel.core.graphics.math.vector.vec2.Vector22;

/** A texture of a material: where it is loaded from, what it is used for and its UV mapping. */
public class Attribute2 {
    public enum AttributeUsage {
        USAGE_DIFFUSE,
        USAGE_SPECULAR,
        USAGE_SHININESS,
        USAGE_BUMP,
        USAGE_NORMAL,
        USAGE_AMBIENT,
        USAGE_EMISSIVE,
        USAGE_REFLECTION,
        USAGE_TRANSPARENCY
    }

    /** Asset path of the texture, also the id of the surface it is loaded into. */
    public String path;
    public AttributeUsage usage;
    /** UV offset, scale and rotation; null stands for the identity. */
    public Vector22 offset;
    public Vector22 scale;
    public Vector22 rotation;
    /** The UV set the texture reads. */
    public int uvIndex;
    public int mode;
}
