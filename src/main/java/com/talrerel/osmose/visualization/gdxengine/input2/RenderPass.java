package com.talrerel.osmose.visualization.gdxengine.input2;

import com.talrerel.osmose.callbacks.UpdateListener;

/**
 * A part of the 3D view driven through the frame by VisualizationListener (create, resize, then per
 * frame update, updateListeners, prepare, setupLighting, pushGeometry, flush, afterRender) and
 * through the host's life cycle. Every hook does nothing unless the part overrides it.
 */
public interface RenderPass {
  /**
   * The listener's start-up call; a part that sets itself up in initialize or createStage, or
   * hands its camera to the renderer in bindCamera, runs them here.
   */
  default void create() {
    initialize();
    createStage();
    bindCamera();
  }

  default void initialize() {}

  default void createStage() {}

  default void bindCamera() {}

  /** The listener's resize; a part that follows the screen size in onResize runs it here. */
  default void resize(int width, int height) {
    onResize(width, height);
  }

  default void onResize(int width, int height) {}

  default void onViewportChange(int width, int height) {}

  /** The listener's per-frame update; a part that updates in update3 runs it here. */
  default void update() {
    update3();
  }

  default void update3() {}

  default void onUpdate() {}

  default void updateListeners() {}

  default void prepare() {}

  default void setupLighting() {}

  default void pushGeometry() {}

  default void render() {}

  default void onRender() {}

  default void renderMask() {}

  default void draw() {}

  default void act() {}

  default void flush() {}

  default void afterRender() {}

  default void applyRenderFlag() {}

  default void disableRenderFlag() {}

  default void onFrameAvailable() {}

  default void onIdle() {}

  default void onStart() {}

  default void onStop() {}

  default void show() {}

  default void hide() {}

  default void onShow() {}

  default void onHide() {}

  default void onEnter() {}

  default void onExit() {}

  default void pause() {}

  default void resume() {}

  default void onPause() {}

  default void onResume() {}

  default void onResumeState() {}

  default void onEnterBackground() {}

  default void onExitBackground() {}

  default void onSurfaceChanged() {}

  default void onSurfaceLost() {}

  default void onReset2() {}

  default void onRenderModeReset() {}

  default void onRenderModeChanged(RenderManager.RenderMode previousMode, RenderManager.RenderMode newMode) {}

  default void onModeChangedWithListener(
      RenderManager.RenderMode previousMode, RenderManager.RenderMode targetMode, UpdateListener listener) {}

  default void release() {}

  default void onDispose() {}

  default void onDestroy() {}
}
