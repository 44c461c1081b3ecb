package com.talrerel.osmose.visualization.gdxengine.render.renderers.models;

import com.talrerel.cache.session.Session2;

/** A model which is loaded from an asset. */
public abstract class SourcedRenderable extends DependencyRenderable {
  public String source;

  /**
   * Package-private, so only subclasses in this package can extend it.
   */
  SourcedRenderable() {
    // Sourced models always have to be loaded.
    this.needsLoad = true;
  }

  /** Loads the assets of this model. */
  public abstract void loadResources();

  /** Builds the model instance from the source. */
  public abstract void build();

  /**
   * Sets the source path and, when a model is given, builds the instance from it.
   *
   * @param sessionGetter the model to build the instance from, may be null
   * @param source the asset path of the model
   */
  public final void loadSource(Session2 sessionGetter, String source) {
    this.source = source;
    // With a null getter only the path is stored and the model is left for build to load.
    if (sessionGetter != null) {
      this.model = sessionGetter.settings();
    }
  }
}
