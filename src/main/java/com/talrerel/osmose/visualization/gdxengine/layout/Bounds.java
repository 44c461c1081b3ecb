package com.talrerel.osmose.visualization.gdxengine.layout;

/** A shape measured against others point by point (the offset to the nearest point). */
public interface Bounds {}
