package com.talrerel.engine.core.assets.loader.spec;

import com.talrerel.core.graphics.math.vector.vec2.Vector22;
import com.talrerel.util.collections.InnerArray;

/** Vertex data of a mesh and the index lists of its parts. */
public final class ModelMesh {
    public String id;
    public VertexAttribute2[] attributes;
    /** Interleaved vertex components, attributes in the order of {@link #attributes}. */
    public float[] vertices;
    public InnerArray<MeshPart2> parts;

    /** One primitive list of a mesh. */
    public static final class MeshPart2 {
        public String id;
        public PrimitiveType primitiveType;
        public short[] indices;
        /** Translation of the texture coordinates, or null. */
        public Vector22 textureTranslation;

        public enum PrimitiveType {
            POINT,
            LINE,
            LINE_LOOP,
            LINE_STRIP,
            TRIANGLE,
            TRIANGLE_STRIP,
            TRIANGLE_FAN
        }
    }
}
