package com.talrerel.osmose.visualization.gdxengine.interfaces;

import com.badlogic.gdx.math.Vector3;

/**
 * A camera looking at a target from a distance, with the size and focal length of its sensor
 * (same unit) and its zoom.
 */
public final class CameraPose {
  public final Vector3 target = new Vector3();
  public float distance;
  public float size;
  public float focalLength;
  public float zoom = 1f;
}
