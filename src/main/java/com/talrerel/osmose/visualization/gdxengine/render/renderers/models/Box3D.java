/*
 * Describes a box entry: callers set size and material on the instance, then build() asks the
 * engine's mesh factory for a box and keeps the result as the model that the inherited scene-entry
 * methods forward to.
 */
package com.talrerel.osmose.visualization.gdxengine.render.renderers.models;

import com.badlogic.gdx.graphics.g3d.Material;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.engine.plugin.EnginePlugInManager;
import com.talrerel.osmose.visualization.gdxengine.overlay.AssetException;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.SceneRenderer.SceneEntry;

/** A box of the given size, made of the given material. */
public final class Box3D extends DependencyRenderable {
  public static final long typeId = registerFlag("Box3D", Box3D::create);

  private static SceneEntry create() {
    return new Box3D();
  }

  public final Vector32 size = new Vector32();
  public Material material;
  private final Vector32 position = new Vector32();

  private Box3D() {}

  public final void build() {
    // A null material throws AssetException before the mesh factory is called, leaving model as it
    // was.
    if (this.material == null) {
      throw new AssetException("Box3D material missing");
    }
    this.model =
        EnginePlugInManager.getDefault()
            .getMeshFactory()
            .createBox(this.position, this.size.x, this.size.y, this.size.z, this.material)
            .settings();
  }
}
