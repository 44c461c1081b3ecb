package com.talrerel.core.graphics.math.vector.vec4;

import com.talrerel.core.graphics.math.vector.vec3.Vector32;

/**
 * Shared colours and rotations of the scene's widgets and shapes. These are mutable instances:
 * callers that change one copy it first.
 */
public final class ColorConstants {
    public static final Color2 LIGHT = new Color2(1.0f, 1.0f, 1.0f, 1.0f);
    public static final Color2 DARK = new Color2(0.2f, 0.2f, 0.2f, 1.0f);
    public static final Color2 BACKGROUND = new Color2(0.0f, 0.0f, 0.0f, 0.6f);
    public static final Color2 BORDER = new Color2(0.4f, 0.4f, 0.4f, 1.0f);
    public static final Color2 infoBorderColor = new Color2(0.1f, 0.5f, 0.9f, 1.0f);
    public static final Color2 debugArrowColor = new Color2(1.0f, 0.0f, 0.0f, 1.0f);
    public static final Color2 LINE_DEFAULT = new Color2(0.0f, 0.0f, 0.0f, 1.0f);
    public static final Color2 LINE_PREVIEW = new Color2(0.1f, 0.5f, 0.9f, 0.5f);
    public static final Color2 SHAPE_DEFAULT = new Color2(0.8f, 0.8f, 0.8f, 1.0f);
    public static final Color2 NODE_DEFAULT = new Color2(1.0f, 1.0f, 1.0f, 1.0f);
    public static final Color2 DEFAULT_AMBIENT = new Color2(0.4f, 0.4f, 0.4f, 1.0f);
    public static final Color2 DEFAULT_DIFFUSE = new Color2(0.8f, 0.8f, 0.8f, 1.0f);

    /** No rotation. */
    public static final Quaternion2 IDENTITY = new Quaternion2();
    /** Quarter turns around the X and the Y axis. */
    public static final Quaternion2 ROTATION_X = new Quaternion2(new Vector32(1.0f, 0.0f, 0.0f), 90.0f);
    public static final Quaternion2 ROTATION_Y = new Quaternion2(new Vector32(0.0f, 1.0f, 0.0f), 90.0f);

    private ColorConstants() {
    }
}
