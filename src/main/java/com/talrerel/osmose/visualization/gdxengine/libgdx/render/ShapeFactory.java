/*
 * Hands the engine FontWrapper renderers for an asset guid, either with default settings or with
 * the RenderSettings passed in; a new wrapper is created on every call and nothing is cached.
 */
package com.talrerel.osmose.visualization.gdxengine.libgdx.render;

import com.talrerel.engine.plugin.render.ElementLoader;
import com.talrerel.engine.plugin.render.SceneRenderer;
import com.talrerel.engine.plugin.render.SceneRenderer.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.graphics.FontWrapper;

public final class ShapeFactory implements ElementLoader {

  @Override
  public SceneRenderer loadRenderer(String guid) {
    return new FontWrapper(guid);
  }

  @Override
  public SceneRenderer loadWithSettings(String guid, RenderSettings settings) {
    return new FontWrapper(guid, settings);
  }
}
