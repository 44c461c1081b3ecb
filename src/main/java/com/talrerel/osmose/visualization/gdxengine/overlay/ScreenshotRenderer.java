/*
 * Holds the state shared by the screenshot render passes: the current and last published mode, a
 * pending capture flag, the camera handler, selection controller, info text overlay and preview.
 * Callers enter a mode through setMode, arm one capture with refreshActive, and receive pixmaps
 * through captures and mode changes through modeListeners. Subclasses supply setMode,
 * resizeBuffers and the per-frame hooks. While a mode other than DEACTIVATED is set, setupLighting
 * turns shadows on and flush turns them off again.
 */
package com.talrerel.osmose.visualization.gdxengine.overlay;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.talrerel.common.observable.ObservableList;
import com.talrerel.engine.plugin.pipeline.GraphicsContext;
import com.talrerel.osmose.visualization.gdxengine.camera.CameraAnimator;
import com.talrerel.osmose.visualization.gdxengine.camera.CameraInputHandler;
import com.talrerel.osmose.visualization.gdxengine.interfaces.CameraState;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderPass;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;
import com.talrerel.osmose.visualization.gdxengine.graphics.SimpleTextureBinder;
import com.talrerel.osmose.visualization.gdxengine.graphics.SpriteRenderer2D;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.render.widget.InfoTextRender;

/**
 * Render passes used to capture screenshots. The passes also draw additional graphics on top of
 * the image.
 */
public abstract class ScreenshotRenderer implements RenderPass {
  /**
   * Camera input handler that constrains the camera per mode and computes and applies saved camera
   * state.
   */
  protected final CameraInputHandler renderContext;
  protected final ObservableList<RenderMode> modeListeners;
  protected RenderMode mode;
  /**
   * Last mode added to modeListeners; compared with mode so each change is published once.
   */
  protected RenderMode previousMode;
  /**
   * Set by refreshActive and cleared by the subclass after one capture.
   */
  protected boolean captureRequested;
  protected InfoTextRender target;
  protected GraphicsContext batch = new SpriteRenderer2D(new RenderContext(new SimpleTextureBinder()));
  protected ObservableList<Pixmap> captures;
  /**
   * Camera state computed on entering a screenshot mode and applied again on leaving it.
   */
  protected CameraState handle;
  /**
   * Must be set through setListener before setMode, as both subclasses select or deselect through
   * it without a null check.
   */
  protected SceneController listener;
  protected ImagePreview preview;

  public ScreenshotRenderer(CameraInputHandler inputHandler) {
    this.renderContext = inputHandler;
    this.captures = new ObservableList<>();
    this.modeListeners = new ObservableList<>();
    this.mode = RenderMode.DEACTIVATED;
    this.previousMode = RenderMode.DEACTIVATED;
  }

  public final ObservableList<Pixmap> getCaptures() {
    return captures;
  }

  public final RenderMode getMode() {
    return mode;
  }

  /**
   * Releases the batch, overlay and capture list and nulls them; a second call finds them null and
   * does nothing.
   */
  public void dispose() {
    if (this.batch != null) {
      this.batch.dispose();
    }

    if (this.captures != null) {
      this.captures.clear();
    }

    if (this.target != null) {
      this.target.dispose();
    }

    this.batch = null;
    this.captures = null;
    this.target = null;
  }

  @Override
  public final void setupLighting() {
    // Shadows are enabled for every frame rendered in a screenshot mode and switched off again in
    // flush.
    boolean needsPostprocessing = !(this.mode == RenderMode.DEACTIVATED);
    RenderSettings.getInstance().shadowsEnabled = needsPostprocessing;
  }

  /**
   * Switches the render mode and updates the render context and settings accordingly.
   */
  public abstract void setMode(RenderMode newMode, InfoTexts info, CameraAnimator.CameraSettings cameraSettings);

  public final void refreshActive() {
    // A request made while DEACTIVATED clears any pending one instead of arming it.
    this.captureRequested = !(this.mode == RenderMode.DEACTIVATED);
  }

  public final ObservableList<RenderMode> getModeListeners() {
    return modeListeners;
  }

  public final void setListener(SceneController listener) {
    this.listener = listener;
  }

  public final void setPreview(ImagePreview imagePreview) {
    this.preview = imagePreview;
  }

  @Override
  public final void flush() {
    RenderSettings.getInstance().shadowsEnabled = false;
  }

  @Override
  public final void onPause() {}

  @Override
  public final void onStart() {}

  @Override
  public final void onDispose() {}

  @Override
  public void resize(int width, int height) {}

  public abstract void resizeBuffers(int width, int height);

  /** The mode changes how the scene is rendered during capture. */
  public enum RenderMode {
    DEACTIVATED, SCREENSHOT, PROJECT_SCREENSHOT
  }
}
