package com.talrerel.osmose.visualization.gdxengine.overlay.graph;

/** A link of the graph between a left and a right end, carrying a value (e.g. their offset). */
public class Link<L, R, T> {
  public L left;
  public R right;
  public T value;
}
