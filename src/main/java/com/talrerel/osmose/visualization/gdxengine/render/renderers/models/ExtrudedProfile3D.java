/*
 * Turns a profile into an entry's model: extrude runs the given extrusion builder and wraps its
 * result in a model wrapper and instance that become model, while attach and loadModel come from
 * DependencyRenderable.
 */
package com.talrerel.osmose.visualization.gdxengine.render.renderers.models;

import com.badlogic.gdx.graphics.g3d.Material;
import com.talrerel.util.collections.InnerArray;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.osmose.visualization.gdxengine.modelinstance.ModelInstanceWrapper;
import com.talrerel.osmose.visualization.gdxengine.modelinstance.ModelWrapper;
import com.talrerel.osmose.visualization.gdxengine.extrusion.ExtrusionBuilder;
import com.talrerel.osmose.visualization.gdxengine.extrusion.ExtrusionBuilder.PlaneSide;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.SceneRenderer.SceneEntry;

public final class ExtrudedProfile3D extends DependencyRenderable {
  public static final long typeId = registerFlag("ExtrudedProfile3D", ExtrudedProfile3D::create);

  private static SceneEntry create() {
    return new ExtrudedProfile3D();
  }

  /** Extrudes the given profile into the model of this entry. */
  public final void extrude(
      ExtrusionBuilder builder,
      InnerArray<Vector32> profile,
      float ratio,
      PlaneSide side,
      Material material,
      boolean close) {
    // The builder takes material before side, unlike this method's parameter order; the wrapper is
    // given the fixed name internal_profileExtruded.
    ModelWrapper wrapper =
        new ModelWrapper(
            builder.build(profile, ratio, material, side, close), "internal_profileExtruded");
    // Each call replaces model with a new instance.
    this.model = new ModelInstanceWrapper(wrapper);
  }
}
