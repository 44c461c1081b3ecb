package com.talrerel.engine.core.assets.loader.spec;

/**
 * One attribute of a vertex: its usage bit (1 position, 2 unpacked colour, 4 packed colour,
 * 8 normal, 16 texture coordinates, 128 tangent, 256 binormal), its float count and its unit.
 */
public final class VertexAttribute2 {
    public final int usage;
    public final int numComponents;
    /** Texture coordinate set of a usage-16 attribute, 0 otherwise. */
    public final int unit;

    public VertexAttribute2(int usage, int numComponents, int unit) {
        this.usage = usage;
        this.numComponents = numComponents;
        this.unit = unit;
    }

    public static VertexAttribute2 position() {
        return new VertexAttribute2(1, 3, 0);
    }

    public static VertexAttribute2 colorUnpacked() {
        return new VertexAttribute2(2, 4, 0);
    }

    public static VertexAttribute2 colorPacked() {
        return new VertexAttribute2(4, 4, 0);
    }

    public static VertexAttribute2 normal() {
        return new VertexAttribute2(8, 3, 0);
    }

    public static VertexAttribute2 texCoord(int unit) {
        return new VertexAttribute2(16, 2, unit);
    }

    public static VertexAttribute2 tangent() {
        return new VertexAttribute2(128, 3, 0);
    }

    public static VertexAttribute2 binormal() {
        return new VertexAttribute2(256, 3, 0);
    }
}
