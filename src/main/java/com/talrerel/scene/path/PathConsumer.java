/*
 * An abstract receiver with no state or behaviour: all eleven commands are abstract, so every
 * subclass must implement each one, even those its paths never send.
 */
package com.talrerel.scene.path;

/**
 * Receives the commands of a path, one sub-path between each beginPath and endPath.
 */
public abstract class PathConsumer {
  public abstract void beginPath();

  public abstract void endPath();

  public abstract void lineTo(float toX, float toY);

  public abstract void lineToRelative(float toX, float toY);

  public abstract void horizontalLineTo(float x);

  public abstract void horizontalLineToRelative(float deltaX);

  public abstract void horizontalLineToOrigin();

  public abstract void verticalLineToRelative(float deltaY);

  public abstract void curveTo(float ctrlX, float ctrlY);

  public abstract void curveToRelative(float ctrlX, float ctrlY);

  public abstract void closePath();
}
