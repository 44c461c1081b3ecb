package com.talrerel.osmose.visualization.gdxengine.rendering;

import com.badlogic.gdx.graphics.Color;

/** Colors a scene starts with: the clear color behind it and the color of selected items. */
public final class DefaultColors {
  public static final Color background = new Color(0.96f, 0.96f, 0.96f, 1f);
  public static final Color selection = new Color(0.388f, 0.925f, 0.329f, 1f);

  private DefaultColors() {}
}
