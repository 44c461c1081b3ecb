/*
 * Entry whose model comes from the secondary asset manager: loadResources queues the source asset,
 * and build, once the asset is available, takes an instance from it and flushes the session.
 */
package com.talrerel.osmose.visualization.gdxengine.render.renderers.models;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.talrerel.cache.session.Session2;
import com.talrerel.engine.plugin.EnginePlugInManager;
import com.talrerel.osmose.visualization.gdxengine.input2.AssetManagerDisposer;
import com.talrerel.osmose.visualization.gdxengine.overlay.AssetException;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.SceneRenderer.SceneEntry;

/** A {@link SceneEntry} whose model is loaded through the external model loader. */
public final class ExternalModel3D extends SourcedRenderable {

  public static final long typeId = registerFlag("ExternalModel3D", ExternalModel3D::create);

  private static SceneEntry create() {
    return new ExternalModel3D();
  }

  @Override
  public final void build() {
    // Only the first build with a source fetches an instance; later builds keep the existing
    // model.
    if (this.source != null && this.model == null) {
      this.model =
          AssetManagerDisposer.secondaryAssets.getTyped(this.source, Session2.class).settings();
    }
    flushSession();
  }

  @Override
  public final void loadResources() {
    // On WebGL nothing is queued; load failures are logged rather than thrown.
    if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
      try {
        AssetManagerDisposer.secondaryAssets.load(this.source, Session2.class);
      } catch (AssetException assetException) {
        EnginePlugInManager.getDefault().log(assetException.getMessage());
      }
    }
  }
}
