/*
 * Entry whose model and its dependencies load through the primary asset manager. loadResources
 * queues the source and every bundle name still tracked as pending, build takes an instance once
 * the source is loaded, and the overridden loadModel sends dependency loads from attach to the
 * primary manager too.
 */
package com.talrerel.osmose.visualization.gdxengine.render.renderers.models;

import com.talrerel.cache.session.Session2;
import com.talrerel.engine.plugin.EnginePlugInManager;
import com.talrerel.osmose.visualization.gdxengine.input2.AssetManagerDisposer;
import com.talrerel.osmose.visualization.gdxengine.overlay.AssetException;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.SceneRenderer.SceneEntry;

/**
 * Renderer for models which are loaded through the internal model loader.<br>
 * These models also support having dependencies, which are loaded with the internal loader too.
 */
public final class InternalModel3D extends SourcedRenderable {
  public static final long typeId = registerFlag("InternalModel3D", InternalModel3D::create);

  private static SceneEntry create() {
    return new InternalModel3D();
  }

  @Override
  public final void build() {
    // Only the first build with a source fetches an instance; a model already set by loadSource is
    // kept.
    if (this.source != null && this.model == null) {
      this.model =
          AssetManagerDisposer.primaryAssets.getTyped(this.source, Session2.class).settings();
    }
    flushSession();
  }

  @Override
  public final void loadResources() {
    try {
      AssetManagerDisposer.primaryAssets.load(this.source, Session2.class);
    } catch (AssetException assetException) {
      EnginePlugInManager.getDefault().log(assetException.getMessage());
    }
    // These are the names whose entries are not all supplied yet; each is loaded anyway.
    for (String modelPath : this.dependencies.keySet()) {
      loadModel(modelPath);
    }
  }

  @Override
  public final void loadModel(String modelPath) {
    // Unlike the inherited version, this loads on WebGL as well.
    try {
      AssetManagerDisposer.primaryAssets.load(modelPath, Session2.class);
    } catch (AssetException assetException) {
      EnginePlugInManager.getDefault().log(assetException.getMessage());
    }
  }
}
