package com.talrerel.osmose.visualization.gdxengine.highlight;

/**
 * The object, anchor and accessory highlights of a scene; a missing highlight is null.
 */
public final class HighlightManager {

  /** One kind of highlight, drawn only while enabled. */
  public static final class Highlight {
    public boolean enabled = true;
  }

  public Highlight objectHighlight = new Highlight();
  public Highlight anchorHighlight = new Highlight();
  public Highlight accessoryHighlight = new Highlight();
}
