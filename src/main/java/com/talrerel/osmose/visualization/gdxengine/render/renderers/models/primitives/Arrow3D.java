/*
 * Arrow entry whose shape comes from the public style arc: the constructor sets its defaults,
 * callers may change them, and build turns the style into a mesh named internal_arrow that becomes
 * model.
 */
package com.talrerel.osmose.visualization.gdxengine.render.renderers.models.primitives;

import com.talrerel.scene.model.ModelData.Arc;
import com.talrerel.engine.plugin.EnginePlugInManager;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.SceneRenderer.SceneEntry;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.models.CachedRenderable3D;

/** An arrow model. */
public final class Arrow3D extends CachedRenderable3D {
  public static final long typeId = registerFlag("Arrow3D", Arrow3D::create);

  private static SceneEntry create() {
    return new Arrow3D();
  }

  public final Arc style = new Arc();

  private Arrow3D() {
    super();
    // Defaults are radii 0.2 and 0.5 with 20 segments.
    this.style.radiusX = 0.2f;
    this.style.radiusY = 0.5f;
    this.style.segments = 20;
  }

  public final void build() {
    this.model =
        EnginePlugInManager.getDefault().getMeshFactory().createFromMeshData("internal_arrow", this.style)
            .settings();
  }
}
