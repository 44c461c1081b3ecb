/*
 * Captures screenshots straight from the frame already drawn on screen. setMode switches the
 * camera handler and scene selection into or out of a screenshot mode, and refreshActive arms one
 * capture. afterRender then draws the info texts over the frame, reads the whole screen into a
 * pixmap added to captures and drops back to DEACTIVATED. Mode changes are added to modeListeners
 * at the end of afterRender.
 */
package com.talrerel.osmose.visualization.gdxengine.overlay;

import com.talrerel.engine.plugin.EnginePlugInManager;
import com.talrerel.engine.plugin.PlugInArgumentException;
import com.talrerel.engine.plugin.Size2D;
import com.talrerel.osmose.visualization.gdxengine.camera.CameraAnimator;
import com.talrerel.osmose.visualization.gdxengine.camera.CameraInputHandler;
import com.talrerel.osmose.visualization.gdxengine.render.widget.InfoTextRender;

/**
 * Render passes used to render screenshots without a framebuffer. The renderer relies on the
 * OpenGL ES context to copy pixel data to a buffer. The passes also draw additional graphics on top
 * of the image.
 */
public final class DefaultScreenshotRenderer extends ScreenshotRenderer {
  public DefaultScreenshotRenderer(CameraInputHandler inputHandler) {
    super(inputHandler);
  }

  @Override
  public final void setMode(RenderMode newMode, InfoTexts info, CameraAnimator.CameraSettings cameraSettings) {
    this.mode = newMode;
    // The camera handler receives every mode, DEACTIVATED included, before the branch below
    // restores or saves camera state.
    this.renderContext.setConstraint(newMode);

    // handle holds the camera state computed when a screenshot mode was entered; applying it and
    // selecting everything undo what entering the mode changed.
    if (newMode == RenderMode.DEACTIVATED) {
      // Leave screenshots mode => set initial state.
      this.renderContext.applyBounds(this.handle);
      this.listener.selectAll();
    } else {
      this.listener.deselectAll();
    }

    // Info texts and camera settings are taken only for an active mode; passing null keeps the
    // previous InfoTextRender and handle, which is how afterRender leaves the mode.
    if (info != null && newMode != RenderMode.DEACTIVATED) {
      // The InfoTextRender is created on first use and reused for later captures.
      if (this.target == null) {
        this.target = new InfoTextRender();
      }
      this.target.setData(info);
    }

    if (cameraSettings != null && newMode != RenderMode.DEACTIVATED) {
      this.handle = this.renderContext.computeCameraState(cameraSettings);
    }

    if (this.preview != null) {
      this.preview.setVisible(newMode != RenderMode.DEACTIVATED);
    }
  }

  /**
   * Captures read the visible screen, so there are no buffers to size or bind; resizeBuffers and
   * prepare do nothing.
   */
  @Override
  public final void resizeBuffers(int width, int height) {}

  @Override
  public final void prepare() {}

  @Override
  public final void afterRender() {
    // Nothing is drawn or captured while DEACTIVATED, but the mode-change check below still runs.
    if (this.mode != RenderMode.DEACTIVATED) {
      if (this.target != null) {
        try {
          // Opaque parts are drawn in one begin/end pair, then blended parts in a separate batch,
          // so the blended text lands over the opaque pass.
          this.batch.begin();
          this.target.drawOpaque(this.batch);
          this.batch.end();
          this.batch.beginBatch();
          target.drawBlended(this.batch);
          this.batch.endBatch();
        } catch (PlugInArgumentException ex) {
          ex.printStackTrace();
        }
      }
      if (this.captureRequested) {
        Size2D screenSize = EnginePlugInManager.getDefault().getSize();
        // Read after the overlay so the texts appear in the image, at the full engine size.
        this.captures.add(ScreenCapture.captureRegion((int) screenSize.getWidth(), (int) screenSize.getHeight()));
        this.captureRequested = false;
        // One capture per request: the flag is cleared and the mode dropped to DEACTIVATED, which
        // restores the camera and selection.
        this.setMode(RenderMode.DEACTIVATED, null, null);
      }
    }
    // Only the mode at the end of the call is compared, so a mode entered and left before one
    // afterRender ends is never published.
    if (this.previousMode != this.mode) {
      this.modeListeners.add(this.mode);
      this.previousMode = this.mode;
    }
  }

  @Override
  public final void onStop() {}
}
