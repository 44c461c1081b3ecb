/*
 * Graph node that carries one furniture piece and moves it together with the pieces linked to it.
 * Links are added once each, and adding one marks the inherited neighbour cache for rebuild.
 * moveTo places this node's piece, then follows each link whose vector points along the expected
 * direction, seen from this node, and moves the node at its far end the same way. Every node
 * reached gets the same target position, not a relative one.
 */
package com.talrerel.osmose.visualization.gdxengine.overlay.graph;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;

/**
 * Graph node wrapping a furniture piece and its links to neighbouring pieces.
 */
public final class Node2 extends Vertex<Furniture2> {

  public Node2() {
    links = new Array<>();
  }

  /**
   * contains is called with identity set, so only the same link object counts as a duplicate;
   * returns whether it was added.
   */
  public boolean visit(Link<Vertex<Furniture2>, Vertex<Furniture2>, Vector3> linkToAdd) {
    if (!links.contains(linkToAdd, true)) {
      links.add(linkToAdd);
      dirty = true;
      return true;
    }
    return false;
  }

  public Furniture2 getPiece() {
    return item;
  }

  public void moveTo(Vector3 referenceOffset, boolean invert, Vector3 expectedOrientations) {
    // invert selects the physics path, which places the body with no list of other objects;
    // otherwise the position is set directly.
    if (invert) {
      item.setBodyPosition(
          referenceOffset, true, item.getPhysicMode(), null);
    } else {
      item.setPosition(referenceOffset.x, referenceOffset.y, referenceOffset.z, true);
    }
    // propagate the move to linked nodes lying in the expected direction
    for (Link<Vertex<Furniture2>, Vertex<Furniture2>, Vector3> link : links) {
      if ((link.value != null) && (link.value instanceof Vector3)) {
        // A link's vector is taken as pointing from left to right, so it is negated when this node
        // is the right end. Example: value (1,0,0) with expected (1,0,0) moves the right node from
        // the left end, but not the left node from the right end.
        if ((link.right == this)
            && (link.value.cpy().scl(-1).dot(expectedOrientations) > 0)) {
          ((Node2) link.left).moveTo(referenceOffset, invert, expectedOrientations);
        } else if ((link.right != this)
            && ((link.value).dot(expectedOrientations) > 0)) {
          ((Node2) link.right).moveTo(referenceOffset, invert, expectedOrientations);
        }
      }
    }
  }

  @Override
  public String toString() {
    return "Node : " + item.toString();
  }

  @Override
  public Furniture2 getItem() {
    return item;
  }
}
