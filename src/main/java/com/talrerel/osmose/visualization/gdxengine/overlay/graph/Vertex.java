/*
 * Base graph node holding an item, its links, a traversal flag and a cached neighbour list. visit
 * walks the graph depth-first from this node, letting a Query record a result at each node
 * according to its mode. The walk marks nodes visited, so resetVisited must run on the same start
 * node before each new walk, as Query does. disconnect empties this node's links and item.
 */
package com.talrerel.osmose.visualization.gdxengine.overlay.graph;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.overlay.visitors.Query;

/**
 * Graph vertex holding an item and its links; supports traversal queries.
 */
public abstract class Vertex<T> {

  /**
   * Cached list reused across calls; getNeighbors returns this same instance.
   */
  private final Array<Vertex<T>> neighbors = new Array<>();
  protected boolean dirty;
  protected Array<Link<Vertex<T>, Vertex<T>, Vector3>> links;
  protected T item;
  public boolean visited;

  public final void setItem(T newItem) {
    this.item = newItem;
  }

  /**
   * Items are compared to the target by identity. GETTER assumes this vertex is a Node2, and
   * GATHER that the item is a Furniture2. CONTAIN only switches from false to true. Each link is
   * followed through at most one end, the right one if it is unvisited and not this node, else the
   * left.
   */
  public final void visit(Query q) {
    switch (q.mode) {
      case DEGREE:
        if (getItem() == q.target) {
          q.degree = links.size;
        }
        break;
      case CONTAIN:
        if (!q.contained && getItem() == q.target) {
          q.contained = true;
        }
        break;
      case GETTER:
        if (getItem() == q.target) {
          q.foundNode = (Node2) this;
        }
        break;
      case GATHER:
        q.gathered.add((Furniture2) getItem());
        break;
      default:
        break;
    }

    // Marking before recursing keeps cycles from being walked twice.
    visited = true;

    for (Link<Vertex<T>, Vertex<T>, Vector3> link : links) {
      if (link != null && link.right != null && link.right != this && !link.right.visited) {
        link.right.visit(q);
      } else if (link != null && link.left != null && link.left != this && !link.left.visited) {
        link.left.visit(q);
      }
    }
  }

  /**
   * Recurses only into nodes still marked visited, so it clears exactly the nodes a previous walk
   * reached and stops at ones already cleared.
   */
  public final void resetVisited() {
    visited = false;

    for (Link<Vertex<T>, Vertex<T>, Vector3> link : links) {
      if (link.right != null && link.right.visited) {
        link.right.resetVisited();
      }
      if (link.left != null && link.left.visited) {
        link.left.resetVisited();
      }
    }
  }

  /**
   * Each link object is emptied in place, ends and value set to null, before the list itself is
   * cleared.
   */
  public final void disconnect() {
    for (Link<Vertex<T>, Vertex<T>, Vector3> link : links) {
      link.left = link.right = null;
      link.value = null;
    }
    links.clear();
    item = null;
  }

  public final Array<Link<Vertex<T>, Vertex<T>, Vector3>> getLinks() {
    return links;
  }

  /**
   * The neighbour list is rebuilt only when a link was added since the last call; it takes the end
   * of each link that is not this vertex.
   */
  public final Array<Vertex<T>> getNeighbors() {
    if (dirty) {
      neighbors.clear();
      for (Link<Vertex<T>, Vertex<T>, Vector3> link : links) {
        neighbors.add(link.right == this ? link.left : link.right);
      }
      dirty = false;
    }
    return neighbors;
  }

  public abstract T getItem();
}
