package com.talrerel.osmose.visualization.gdxengine.layout;

/** A shape tested against others as a whole (overlap, distance). */
public interface BoundingShape {}
