package com.talrerel.osmose.visualization.gdxengine.tracking;

/**
 * Scale shared by all scenes.
 */
public final class ScaleSettings {

  public static float scale = 1f;

  private ScaleSettings() {}
}
