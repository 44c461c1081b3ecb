package com.talrerel.osmose.ar.tracking.frame;

/** Camera viewport inside the screen: screen size, viewport size and offset, in pixels. */
public final class ViewportBounds {
    public final int[] m_globalSize = new int[2];
    public final int[] m_size = new int[2];
    public final int[] m_offset = new int[2];
}
