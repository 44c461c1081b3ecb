package com.talrerel.engine.core.assets.loader.spec;

import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.core.graphics.math.vector.vec4.Quaternion2;
import com.talrerel.math.Matrix42;
import com.talrerel.util.collections.InnerArray;

import java.util.HashMap;

/** A node of the model's scene tree: its transform, its parts and its children. */
public final class ModelNode {
    public String id;
    public String meshId;
    public Vector32 translation;
    public Quaternion2 rotation;
    public Vector32 scale;
    public InnerArray<NodePart2> parts;
    public InnerArray<ModelNode> children = new InnerArray<>();

    /** Draws one mesh part with one material. */
    public static final class NodePart2 {
        public String materialId;
        public String meshPartId;
        /** Inverse bind transforms by bone node id, or null. */
        public HashMap<String, Matrix42> bones;
    }
}
