package com.talrerel.osmose.visualization.gdxengine.interfaces;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector3;

/**
 * A camera pose handed between the scene and its listeners: position, direction, up and target,
 * distance to the target, field of view and zoom, and the screen snapshot taken with it.
 */
public class CameraState {
  public final Vector3 position = new Vector3();
  public final Vector3 direction = new Vector3();
  public final Vector3 up = new Vector3();
  public final Vector3 target = new Vector3();
  public float distance;
  public float fieldOfView;
  public float zoom;
  public Pixmap snapshot;
}
