package com.talrerel.osmose.visualization.gdxengine.overlay;

/** An asset of the scene that could not be loaded, built or released. */
public class AssetException extends RuntimeException {
  public AssetException(final String message) {
    super(message);
  }
}
