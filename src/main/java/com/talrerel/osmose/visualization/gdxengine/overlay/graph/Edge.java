/*
 * Link that also records which way it points; the direction is used only to print an arrow between
 * the two ends.
 */
package com.talrerel.osmose.visualization.gdxengine.overlay.graph;

public final class Edge<L, R, T> extends Link<L, R, T> {
  private Direction direction;

  public Edge(L left, R right, Direction direction) {
    this.left = left;
    this.right = right;
    this.direction = direction;
  }

  @Override
  public String toString() {
    // Any direction other than LEFT2RIGHT, null included, prints the left-pointing arrow; both
    // ends must be non-null since toString is called on them.
    return "Edge : ["
        + left.toString()
        + (direction == Direction.LEFT2RIGHT ? " -> " : " <- ")
        + right.toString()
        + "]\n";
  }

  public enum Direction {
    LEFT2RIGHT,
    RIGHT2LEFT
  }
}
