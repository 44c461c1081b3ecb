/*
 * Captures screenshots at a chosen size through an offscreen multisample target. While a
 * screenshot mode is active, prepare binds that target so the scene renders into it, and
 * afterRender draws the info texts there. On a pending request it blits the samples into a plain
 * FrameBuffer and reads the pixels from that. setMode resizes the visualization between the
 * remembered screen size and the capture size, which resizeBuffers sets while rebuilding both GL
 * targets.
 */
package com.talrerel.osmose.visualization.gdxengine.overlay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.talrerel.core.graphics.math.vector.vec2.Vector22;
import com.talrerel.engine.plugin.EnginePlugInManager;
import com.talrerel.engine.plugin.PlugInArgumentException;
import com.talrerel.engine.plugin.Size2D;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.camera.CameraAnimator;
import com.talrerel.osmose.visualization.gdxengine.camera.CameraInputHandler;
import com.talrerel.osmose.visualization.gdxengine.render.widget.InfoTextRender;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.MultisampleFramebuffer;

/**
 * Render passes used to render screenshots into an offscreen multisample framebuffer, which is
 * resolved into a framebuffer before the pixel data is read back. The passes also draw additional
 * graphics on top of the image.
 */
public final class FramebufferScreenshotRenderer extends ScreenshotRenderer {
  /**
   * Size of the visible window, restored on leaving screenshot mode; resize updates it only while
   * DEACTIVATED, so resizes during a capture don't overwrite it.
   */
  private final Vector22 screenSize;
  /**
   * Size of the captured image and of both GL targets; starts equal to the screen size.
   */
  private final Vector22 captureSize;
  private final VisualizationListener settings;
  private FrameBuffer frameBuffer;
  private MultisampleFramebuffer offscreenTarget;

  public FramebufferScreenshotRenderer(
      VisualizationListener settings, CameraInputHandler inputHandler) {
    super(inputHandler);
    this.screenSize = new Vector22();
    this.captureSize = new Vector22();
    Size2D size = EnginePlugInManager.getDefault().getSize();
    screenSize.setXY(size.getWidth(), size.getHeight());
    captureSize.setXY(size.getWidth(), size.getHeight());

    this.settings = settings;
    // The resolve target is RGBA8888 with depth and stencil attachments; both targets share the
    // capture size, so the blit copies pixel for pixel.
    this.frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, (int) captureSize.x, (int) captureSize.y, true, true);
    this.offscreenTarget = new MultisampleFramebuffer((int) captureSize.x, (int) captureSize.y);
  }

  @Override
  public final void resizeBuffers(int width, int height) {
    // The GL objects of the old multisample target are deleted by hand and the resolve
    // framebuffer is disposed before both are replaced.
    captureSize.setXY(width, height);
    this.frameBuffer.dispose();
    this.frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, (int) captureSize.x, (int) captureSize.y, true, true);
    Gdx.gl30.glDeleteRenderbuffer(offscreenTarget.colorRenderbuffer);
    Gdx.gl30.glDeleteRenderbuffer(offscreenTarget.depthRenderbuffer);
    Gdx.gl30.glDeleteFramebuffer(offscreenTarget.framebufferId);
    this.offscreenTarget = new MultisampleFramebuffer((int) captureSize.x, (int) captureSize.y);
  }

  @Override
  public final void setMode(RenderMode newMode, InfoTexts info, CameraAnimator.CameraSettings cameraSettings) {
    this.mode = newMode;
    this.renderContext.setConstraint(newMode);

    // Leaving resizes the visualization back to the stored screen size, undoing the capture-size
    // resize made on entering.
    if (newMode == RenderMode.DEACTIVATED) {
      // Leave screenshot mode => set initial state.
      this.settings.resize((int) screenSize.x, (int) screenSize.y);
      this.renderContext.applyBounds(this.handle);
      this.listener.selectAll();
    } else {
      // Entering screenshot mode => unselect everything.
      this.listener.deselectAll();
      // The scene is laid out at capture size so the offscreen render matches the targets.
      this.settings.resize((int) captureSize.x, (int) captureSize.y);
    }

    // Info texts and camera settings are taken only for an active mode; afterRender passes null to
    // leave the mode, which keeps the previous overlay and handle.
    if (info != null && newMode != RenderMode.DEACTIVATED) {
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

  @Override
  public final void resize(int width, int height) {
    if (mode == RenderMode.DEACTIVATED) {
      screenSize.setXY(width, height);
    }
  }

  @Override
  public final void prepare() {
    if (this.mode != RenderMode.DEACTIVATED) {
      // Redirects this frame's scene render into the multisample target at its full size.
      Gdx.gl30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, offscreenTarget.framebufferId);
      Gdx.gl30.glViewport(0, 0, offscreenTarget.width, offscreenTarget.height);
    }
  }

  @Override
  public final void afterRender() {
    if (this.mode != RenderMode.DEACTIVATED) {
      // The overlay is drawn while the offscreen target is still bound, so it becomes part of the
      // capture.
      if (this.target != null) {
        try {
          this.batch.begin();
          this.target.drawOpaque(this.batch);
          this.batch.end();
          this.batch.beginBatch();
          this.target.drawBlended(this.batch);
          this.batch.endBatch();
        } catch (PlugInArgumentException ex) {
          ex.printStackTrace();
        }
      }
      if (this.captureRequested) {
        // Rebinding the default framebuffer and the back-buffer viewport first leaves normal
        // rendering set up for the following frames.
        Gdx.gl30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        Gdx.gl30.glViewport(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
        // Resolve the multisampled image into the capture framebuffer.
        Gdx.gl30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, offscreenTarget.framebufferId);
        Gdx.gl30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, frameBuffer.getFramebufferHandle());
        // Multisampled renderbuffers are resolved into the single-sample FrameBuffer before
        // reading; only colour is copied, and NEAREST filtering fits because both sizes match.
        Gdx.gl30.glBlitFramebuffer(0, 0, offscreenTarget.width, offscreenTarget.height, 0, 0,
            frameBuffer.getWidth(), frameBuffer.getHeight(), GL30.GL_COLOR_BUFFER_BIT, GL30.GL_NEAREST);
        Gdx.gl30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, 0);
        Gdx.gl30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, 0);

        // begin binds the resolved framebuffer so captureRegion reads from it rather than the
        // screen, and end restores the default binding.
        this.frameBuffer.begin();
        this.captures.add(ScreenCapture.captureRegion((int) captureSize.x, (int) captureSize.y));
        this.frameBuffer.end();
        this.captureRequested = false;
        // One capture per request; leaving the mode restores the screen size, camera and
        // selection.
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
  public final void dispose() {
    // Only the ids of the multisample target are held, so its renderbuffers and framebuffer are
    // deleted by id.
    super.dispose();
    this.frameBuffer.dispose();
    Gdx.gl30.glDeleteRenderbuffer(offscreenTarget.colorRenderbuffer);
    Gdx.gl30.glDeleteRenderbuffer(offscreenTarget.depthRenderbuffer);
    Gdx.gl30.glDeleteFramebuffer(offscreenTarget.framebufferId);
  }

  @Override
  public final void onStop() {}
}
