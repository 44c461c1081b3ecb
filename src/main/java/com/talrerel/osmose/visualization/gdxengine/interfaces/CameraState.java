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

  public CameraState() {}

  /** Copies every value of state; the snapshot is shared, not copied. */
  public CameraState(final CameraState state) {
    position.set(state.position);
    direction.set(state.direction);
    up.set(state.up);
    target.set(state.target);
    distance = state.distance;
    fieldOfView = state.fieldOfView;
    zoom = state.zoom;
    snapshot = state.snapshot;
  }

  /** The field of view, kept by a capture as its pose weight. */
  public float getWeight() {
    return fieldOfView;
  }

  public Pixmap getPixmap() {
    return snapshot;
  }
}
