package com.talrerel.osmose.visualization.gdxengine.rendering;

import com.talrerel.engine.plugin.EnginePlugInManager;
import com.talrerel.engine.plugin.pipeline.GraphicsContext;

/** The drawing contexts overlays draw their labels into. */
public final class RenderLayer {
  /** The engine's own 2D context, the one the material renderer draws with. */
  public static final GraphicsContext DEFAULT = EnginePlugInManager.getDefault().getGraphicsContext();

  private RenderLayer() {}
}
