/*
 * Holds a traversal mode, target and results for Vertex.visit. Each helper clears the results,
 * sets the mode and target, resets visited flags from the start node, walks the graph and then
 * reads what visit recorded. propagateMove finds the moved piece's node and moves it with its
 * linked pieces. collectNeighbors returns the items of the direct neighbours of that node. Its
 * ObjectVisitor methods do nothing.
 */
package com.talrerel.osmose.visualization.gdxengine.overlay.visitors;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.basics3d.ConfigPoint;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.InfoPoint;
import com.talrerel.osmose.visualization.gdxengine.overlay.ObjectVisitor;
import com.talrerel.osmose.visualization.gdxengine.overlay.graph.Node2;
import com.talrerel.osmose.visualization.gdxengine.overlay.graph.Vertex;

public final class Query implements ObjectVisitor {
  public final Array<Furniture2> gathered = new Array<>();
  public Mode mode;
  public boolean contained;
  public int degree;
  public Node2 foundNode;
  public Furniture2 target;

  /**
   * Clears the gathered list, the contained flag and the degree before a new traversal.
   */
  public void reset() {
    gathered.clear();
    contained = false;
    degree = 0;
  }

  /**
   * Returns the link count of the node holding target among nodes reachable from source, or 0 if
   * none holds it. Example: a node with three links gives 3.
   */
  public int countDegree(Furniture2 target, Vertex<Furniture2> source) {
    reset();
    mode = Mode.DEGREE;
    this.target = target;
    source.resetVisited();
    source.visit(this);
    return degree;
  }

  public void propagateMove(
      Vector3 referenceOffset,
      Furniture2 moved,
      Node2 entryNode,
      boolean invert,
      Vector3 expectedOrientations) {
    reset();
    mode = Mode.GETTER;
    target = moved;
    entryNode.resetVisited();
    entryNode.visit(this);
    if (foundNode != null) {
      foundNode.moveTo(referenceOffset, invert, expectedOrientations);
    }
  }

  public Array<Furniture2> collectNeighbors(Node2 entryNode, Furniture2 moved) {
    reset();
    mode = Mode.GETTER;
    target = moved;
    entryNode.resetVisited();
    entryNode.visit(this);
    if (foundNode != null) {
      for (Vertex<Furniture2> neighbor : foundNode.getNeighbors()) {
        gathered.add(neighbor.getItem());
      }
    }
    // Returns the query's own gathered array, which the next helper call clears, so a caller
    // keeping the result must copy it.
    return gathered;
  }

  @Override
  public void visit(Furniture2 item) {
  }

  @Override
  public void visit(InfoPoint info) {

  }

  @Override
  public void visit(ConfigPoint config) {

  }

  public enum Mode {
    CONTAIN,
    DEGREE,
    GETTER,
    GATHER
  }
}
