package com.talrerel.osmose.visualization.gdxengine.rendering;

import com.talrerel.osmose.visualization.gdxengine.interfaces.CameraState;

/**
 * Told of the camera poses the scene captures: a pose captured in AR following (each listener
 * fills in its part of the state) and a captured background to show (each listener applies it).
 */
public interface ViewListener {
  void onPoseCaptured(CameraState state);

  void onBackgroundCapture(CameraState state);
}
