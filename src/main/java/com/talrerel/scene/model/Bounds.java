/*
 * Mutable holder for a rectangle's four edges, each starting at zero.
 */
package com.talrerel.scene.model;

public final class Bounds {
  public float left;
  public float top;
  public float right;
  public float bottom;
}
