package com.talrerel.osmose.ar.tracking.frame;

/** Size of the view showing the camera image and the size the tracker's values refer to. */
public final class ViewportSize {
    public final int[] m_size = new int[2];
    public final int[] m_baseSize = new int[2];
}
