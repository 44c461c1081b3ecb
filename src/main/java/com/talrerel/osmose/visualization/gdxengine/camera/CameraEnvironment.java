package com.talrerel.osmose.visualization.gdxengine.camera;

/**
 * The camera side of the scene handed to the picking controller, which keeps it for its owner;
 * no member of it is read.
 */
public final class CameraEnvironment {
}
