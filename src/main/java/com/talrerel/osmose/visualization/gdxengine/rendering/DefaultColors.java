package com.talrerel.osmose.visualization.gdxengine.rendering;

import com.badlogic.gdx.graphics.Color;

/**
 * Colours a new scene starts with: the clear colour behind it and the selection colour, the same
 * green as the scene's highlight.
 */
public final class DefaultColors {
  public static final Color background = new Color(1f, 1f, 1f, 1f);
  public static final Color selection = new Color(0.388f, 0.925f, 0.329f, 1f);

  private DefaultColors() {}
}
