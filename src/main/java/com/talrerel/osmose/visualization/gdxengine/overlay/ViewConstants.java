/*
 * Shared constants: a dark gray overlay color at 0.8 alpha and a -90 degree rotation about the X
 * axis.
 */
package com.talrerel.osmose.visualization.gdxengine.overlay;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

public final class ViewConstants {
    public static final Color OVERLAY_COLOR = new Color(0.1f, 0.1f, 0.1f, 0.8f);
    public static final Quaternion DEFAULT_ROTATION = new Quaternion(Vector3.X, -90.0f);
}
