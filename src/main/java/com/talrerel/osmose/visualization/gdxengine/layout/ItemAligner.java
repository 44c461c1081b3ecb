/*
 * Grows a soft-constraint graph outward from one furniture piece. Each nearby non-room piece not
 * yet in the graph gets a new node, linked by an edge that carries a direction from the current
 * piece, and each newly linked node is then grown the same way. One shared Query object is reused
 * for every containment check.
 */
package com.talrerel.osmose.visualization.gdxengine.layout;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.overlay.graph.Edge;
import com.talrerel.osmose.visualization.gdxengine.overlay.graph.Node2;
import com.talrerel.osmose.visualization.gdxengine.overlay.graph.Vertex;
import com.talrerel.osmose.visualization.gdxengine.overlay.visitors.Query;

public final class ItemAligner {
  public final Node2 constraints = new Node2();
  public final Query currentEntry = new Query();
  public final Vector3 centerPos = new Vector3();

  public final void alignNeighbors(
    final Node2 softConstraint,
    final Furniture2 currentPiece,
    final Array<Furniture2> alloItems) {

    final BoundingBox2 obb = currentPiece.getBbox();
    // Build soft constraints system.//
    BoundingBox2 bbox = new BoundingBox2();
    final Array<Node2> addList = new Array<Node2>();
    for (Furniture2 neighbor : alloItems) {
      if (!neighbor.isARoom() && neighbor != currentPiece) {
        // Not room and not selected.//
        bbox.set(neighbor.getBbox());
        // Only pieces whose boxes lie within 50 of the current piece's box count as neighbors.
        if (obb.distanceTo((BoundingShape) bbox) <= 50) {
          // Valid neighbor.//
          Vector3 dir = neighbor.getCenteredPos().cpy().sub(currentPiece.getCenteredPos());
          switch (neighbor.orientation) {
            case floor:
              dir.y = 0;
              // If the offset along B is more than twice the offset along A, it is replaced by its
              // projection onto B, and the reverse also holds; e.g. with B=(1,0,0) and A=(0,0,1),
              // an offset of (5,0,1) becomes (5,0,0), while (3,0,2) passes neither test and stays
              // diagonal.
              if (Math.abs(dir.dot(obb.B.cpy())) > 2 * Math.abs(dir.dot(obb.A.cpy()))) {
                dir.set(obb.B.cpy().scl(dir.dot(obb.B) / obb.B.len2()));
              } else if (Math.abs(dir.dot(obb.A.cpy())) > 2 * Math.abs(dir.dot(obb.B.cpy()))) {
                dir.set(obb.A.cpy().scl(dir.dot(obb.A) / obb.A.len2()));
              }
              break;
            case wall:
              // Wall pieces drop z and are snapped between B and C by the same twice-as-large
              // rule.
              dir.z = 0;
              if (Math.abs(dir.dot(obb.B.cpy())) > 2 * Math.abs(dir.dot(obb.C.cpy()))) {
                dir.set(obb.B.cpy().scl(dir.dot(obb.B) / obb.B.len2()));
              } else if (Math.abs(dir.dot(obb.C.cpy())) > 2 * Math.abs(dir.dot(obb.B.cpy()))) {
                dir.set(obb.C.cpy().scl(dir.dot(obb.C) / obb.C.len2()));
              }
              break;
            case floor_and_wall:
              dir.z = 0;
              dir.y = 0;
              break;
            default:
              break;
          }
          currentEntry.reset();
          currentEntry.mode = Query.Mode.CONTAIN;
          currentEntry.target = neighbor;
          // Visited marks are cleared first so that an earlier traversal cannot hide nodes from
          // this containment search.
          softConstraint.resetVisited();
          softConstraint.visit(currentEntry);
          if (!currentEntry.contained) {
            // Is not already in soft constraints system.//
            final Node2 n2 = new Node2();
            n2.setItem(neighbor);
            // The edge is registered on both endpoints.
            final Edge<Vertex<Furniture2>, Vertex<Furniture2>, Vector3> e =
                new Edge<>(softConstraint, n2, Edge.Direction.LEFT2RIGHT);
            e.value = dir;
            softConstraint.visit(e);
            n2.visit(e);
            addList.add(n2);
          }
        }
      }
    }
    // Align neighbors of neighbors.//
    for (Node2 n : addList) {
      // Recursion starts only after the loop, so every direct neighbor is already linked before
      // any deeper call runs its containment checks.
      alignNeighbors(n, n.getPiece(), alloItems);
    }
  }
}
