package com.talrerel.engine.plugin;

/**
 * A width and height pair in float units.
 */
public interface Size2D {
  /**
   * @return float the width
   */
  float getWidth ();

  /**
   * @return float the height
   */
  float getHeight ();
}
