package com.talrerel.osmose.ar.tracking.frame;

import com.badlogic.gdx.math.Vector2;

/**
 * What a tracker saw on one camera frame: for each marker its type, translation, two rotation axes
 * and position on the image, filled by the tracker.
 */
public final class FrameData {
    public static final int MAX_MARKERS = 4;

    public float m_timestamp;
    public int m_markerCount;
    public final int[] m_markerTypes = new int[MAX_MARKERS];
    public final float[] m_translationX = new float[MAX_MARKERS];
    public final float[] m_translationY = new float[MAX_MARKERS];
    public final float[] m_translationZ = new float[MAX_MARKERS];
    public final float[] m_axis1X = new float[MAX_MARKERS];
    public final float[] m_axis1Y = new float[MAX_MARKERS];
    public final float[] m_axis1Z = new float[MAX_MARKERS];
    public final float[] m_axis2X = new float[MAX_MARKERS];
    public final float[] m_axis2Y = new float[MAX_MARKERS];
    public final float[] m_axis2Z = new float[MAX_MARKERS];
    public final Vector2[] m_markerPositions = new Vector2[MAX_MARKERS];

    public FrameData() {
        for (int i = 0; i < MAX_MARKERS; i++) {
            m_markerPositions[i] = new Vector2();
        }
    }
}
