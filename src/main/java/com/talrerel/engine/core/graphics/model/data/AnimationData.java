package com.talrerel.engine.core.graphics.model.data;

import com.talrerel.util.collections.InnerArray;

/** A named animation: keyframe tracks of the nodes it moves. */
public final class AnimationData {
    public String name;
    public final InnerArray<NodeTrack> tracks = new InnerArray<>();

    /** The keys of one node; a null list leaves that part of the node's transform alone. */
    public static final class NodeTrack {
        public String nodeName;
        public InnerArray<Keyframe> translations;
        public InnerArray<Keyframe> rotationKeys;
        public InnerArray<Keyframe> scalings;
    }

    /** A value (vector or quaternion) at a time in seconds; a null value keeps the node's own. */
    public static final class Keyframe {
        public final float time;
        public final Object value;

        public Keyframe(float time, Object value) {
            this.time = time;
            this.value = value;
        }
    }
}
