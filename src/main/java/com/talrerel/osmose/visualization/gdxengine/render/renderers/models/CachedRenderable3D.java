/*
 * Holds one model instance in model and forwards drawing, measuring, session flushing, readiness
 * and name listing to it. Subclasses assign model when they build, and the enabled and highlighted
 * flags live in the settings of the instance's session rather than in fields here. By default an
 * entry accepts no bundles and is drawn by the scene shader without extra pass options.
 */
package com.talrerel.osmose.visualization.gdxengine.render.renderers.models;

import com.talrerel.util.collections.InnerArray;
import com.talrerel.math.Matrix42;
import com.talrerel.cache.bundle.Bundle2;
import com.talrerel.cache.session.base.ForwardingSession;
import com.talrerel.cache.session.base.Measurer;
import com.talrerel.cache.session.base.Style;
import com.talrerel.engine.plugin.pipeline.RenderPipeline;
import com.talrerel.engine.plugin.pipeline.RenderPipeline.ShaderType;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.SceneRenderer.SceneEntry;

/** Base scene entry backed by a model instance. */
public abstract class CachedRenderable3D extends SceneEntry {
  /** Set by entries whose model comes from an asset that has to be loaded first. */
  boolean needsLoad;

  /** The model instance; null before it is built and after disposal. */
  protected ForwardingSession model;

  @Override
  public boolean attach(Bundle2 bundle) {
    // Plain models take no bundles; DependencyRenderable overrides this to attach them.
    return false;
  }

  @Override
  public void update() {
    this.model.createSession().reset();
  }

  public final void setEnabled(boolean enabled) {
    // Like the other accessors below, this dereferences model, so it fails before build or after
    // dispose.
    this.model.createSession().getSettings().enabled = enabled;
  }

  public final void setHighlighted(boolean highlighted) {
    // Highlighting is stored in the settings' dirty flag, which isHighlighted reads back.
    this.model.createSession().getSettings().dirty = highlighted;
  }

  public final boolean isEnabled() {
    return this.model.createSession().getSettings().enabled;
  }

  public final boolean isHighlighted() {
    return this.model.createSession().getSettings().dirty;
  }

  @Override
  public final Style createSession() {
    return this.model.createSession();
  }

  @Override
  public final Measurer createMeasurer() {
    return this.model.createMeasurer();
  }

  @Override
  public final void flushSession() {
    this.model.flushSession();
  }

  @Override
  public final void execute(Matrix42 matrix42) {
    this.model.execute(matrix42);
  }

  @Override
  public final ForwardingSession getRenderable() {
    return this.model;
  }

  @Override
  public void dispose() {
    // The null check makes a second dispose, or one before build, do nothing.
    if (this.model != null) {
      this.model.dispose();
    }
    this.model = null;
  }

  @Override
  public final InnerArray<String> listNames() {
    // Returns a new array, so callers can add to it without changing the model's own name list.
    InnerArray<String> names = new InnerArray<>();
    names.addAll(this.model.listNames());
    return names;
  }

  @Override
  public final boolean isReady() {
    return this.model.isReady();
  }

  @Override
  public RenderPipeline.PassOptions getShaderAttributes() {
    return null;
  }

  @Override
  public ShaderType getShaderType() {
    return ShaderType.SCENE_SHADER;
  }
}
