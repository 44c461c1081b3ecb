/*
 * Provides a model read from a single file; the constructor does nothing, and loadAssets queues
 * the file, blocks until it loads and stores the result in model. The private create method and
 * registerFlag tie the class to a static key.
 */
package com.talrerel.osmose.visualization.gdxengine.render.finder;

import com.talrerel.osmose.visualization.gdxengine.input2.AssetManagerDisposer;

import com.talrerel.cache.session.Session2;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.SceneRenderer.SceneEntry;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.models.CachedRenderable3D;

public final class ViewFinderSquare3D extends CachedRenderable3D {
  private ViewFinderSquare3D() {
    // nothing to do.
  }

  public final void loadAssets() {
    final String PRIMARY_MODEL_FILENAME = "3d/finder/square.g3dj";
    AssetManagerDisposer.primaryAssets.load(PRIMARY_MODEL_FILENAME, Session2.class);
    // This blocks until the queued model is loaded, so getTyped on the next line finds it.
    AssetManagerDisposer.primaryAssets.finishLoading();
    model = AssetManagerDisposer.primaryAssets.getTyped(PRIMARY_MODEL_FILENAME, Session2.class).settings();
  }
  // <editor-fold defaultstate="collapsed" desc="factory method and key.">

  private static SceneEntry create() {
    return new ViewFinderSquare3D();
  }

  public static final long viewFinderSquareKey =
      registerFlag("ViewFinderSquare3D", ViewFinderSquare3D::create);

  // </editor-fold>
}
