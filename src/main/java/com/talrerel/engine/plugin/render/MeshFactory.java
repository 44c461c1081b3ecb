package com.talrerel.engine.plugin.render;

import com.badlogic.gdx.graphics.g3d.Material;
import com.talrerel.cache.session.Session2;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.scene.model.ModelData;
import com.talrerel.scene.model.Shape;

/**
 * Each builder returns a new Session2 carrying the given label.
 */
public abstract class MeshFactory {
  /**
   * Builds a {@link Session2} from the given mesh data.
   *
   * @param label    {@link String} the {@link Session2} label
   *
   * @return the new {@link Session2}
   */
  public abstract Session2 createFromMeshData(final String label, final ModelData.Arc meshData);

  /**
   * Creates a {@link Session2} from the given vertices and arcs.
   *
   * @param label    {@link String}
   * @param vertices {@link Iterable} of {@link ModelData.BaseNode}
   * @param arcs     {@link Iterable} of {@link ModelData.Node2} : the {@link Session2} arcs
   *
   * @return the new {@link Session2}
   */
  public abstract Session2 createFromFacesAndEdges(final String label, final Iterable < ModelData.BaseNode > vertices,
      final Iterable < ModelData.Node2 > arcs);

  /**
   * Creates a line (arc) mesh for the given {@link String} label from the given {@link Shape}.
   *
   * @param label    {@link String} the vertex label
   *
   * @return a new {@link Session2}.
   */
  public abstract Session2 createFromLine(final String label, final Shape line);

  /**
   * Creates a mesh based on the given line {@link Iterable} with given {@link String} label.
   *
   * @param label    {@link String} the vertex label
   * @param lines    {@link Iterable} {@link Shape} the mesh
   *
   * @return a new {@link Session2}.
   */
  public abstract Session2 createFromLines(final String label, final Iterable < Shape > lines);

  /**
   * Creates a mesh based on the vertex {@link Iterable} with given {@link String} label.
   *
   * @param label    {@link String} the vertex label
   * @param vertices {@link Iterable} {@link ModelData.Arc} the mesh
   *
   * @return a new {@link Session2}.
   */
  public abstract Session2 createFromVertices(final String label, final Iterable < ModelData.Arc > vertices);

  /**
   * Creates a box mesh.
   *
   * @param center   {@link Vector32} the box center
   *
   * @return a new {@link Session2}.
   */
  public abstract Session2 createBox(final Vector32 center, final float width, final float height,
      final float depth, final Material material);
}
