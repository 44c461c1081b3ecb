/*
 * Debug overlay that shows the 3D frame rate, an AR frame rate sampled once per second, and the
 * latest tracking phase and orientation names. The constructor subscribes to the tracking
 * observables, places text lines at fixed screen positions and builds two translucent red bars
 * along the top and bottom edges, hidden until a touch is down. update writes the texts each frame
 * and rolls frameCount into fps; frameCount is public and only reset here, so the count comes from
 * whoever increments it. As an InputProcessor it consumes touch down and up and passes every other
 * event on.
 */
package com.talrerel.osmose.visualization.gdxengine.overlay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.utils.TimeUtils;
import com.talrerel.common.observable.ValueListener;
import com.talrerel.core.graphics.math.vector.vec4.Color2;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.osmose.callbacks.TrackingStates;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.osmose.visualization.gdxengine.input2.CameraController;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.models.primitives.Shape2D;
import com.talrerel.osmose.visualization.gdxengine.render.widget.TextRender;
import com.talrerel.osmose.visualization.gdxengine.rendering.RenderLayer;

/** Displays frame rates and tracking states. */
public final class StatsOverlay extends SimpleObj implements InputProcessor {

  /**
   * Red at 70% alpha, used for both bars.
   */
  private static final Color2 textColor = new Color2(1f, 0f, 0f, 0.7f);
  /** Number of AR frames counted since the last one-second sample; reset on each sample. */
  public long frameCount;
  private TextRender labels;
  private Shape2D graph;
  private long lastSampleTime;
  /**
   * Frames counted during the last full sample window, shown as AR FPS.
   */
  private long fps;
  /**
   * Name of the latest tracking phase; stays null, leaving label index 4 unwritten, until the
   * first notification.
   */
  private String inputName;
  private String outputName;
  private String extraInfo;

  public StatsOverlay(TrackingStates trackingStates) {
    this.setName("StatsNotifier");
    // Without tracking states, label indices 4 and 5 keep their empty texts.
    if (trackingStates != null) {
      trackingStates.observePhase().subscribe(new ValueListener() {
        @Override
        public final void onChanged(Object value) {
          // The listener is untyped, so each value is cast to the expected enum before its name is
          // kept.
          TrackingStates.TrackingPhase phase = (TrackingStates.TrackingPhase) value;
          StatsOverlay.this.inputName = phase.name();
        }
      });
      trackingStates.observeOrientation().subscribe(new ValueListener() {
        @Override
        public final void onChanged(Object value) {
          TrackingStates.OrientationState orientation = (TrackingStates.OrientationState) value;
          StatsOverlay.this.outputName = orientation.name();
        }
      });
    }
    this.setSelectable(false);
    this.labels = (TextRender) RenderSettings.createMaterial(TextRender.textImageId);
    this.add(labels);

    // Positions come from the window size at construction and are not recomputed later.
    int height = Gdx.graphics.getHeight();
    int width = Gdx.graphics.getWidth();
    // Texts start empty and are filled by update; indices 4 and 5 sit 400 pixels left of the right
    // edge.
    labels.addLine(0, 10, 80, "");
    labels.addLine(1, 10, 55, "");
    labels.addLine(2, 10, height - 60, "");
    labels.addLine(4, width - 400, height - 30, "");
    labels.addLine(5, width - 400, height - 60, "");
    labels.drawOpaque(RenderLayer.DEFAULT);
    labels.fontParameters.sampleCount = 100;
    labels.fontParameters.lineWidth = 0.f;
    labels.fontParameters.wireframe = false;
    labels.fontParameters.width = 0;
    labels.fontParameters.height = 0;
    labels.layout();

    graph = (Shape2D) RenderSettings.createSceneEntry(Shape2D.typeId);
    // Coordinates are centred on the screen: the first quad spans the full width and the 30 pixels
    // under the top edge, so for a window 1080 high y runs from 540 to 510.
    Vector32 topLeft = new Vector32(-Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2, -1);
    Vector32 bottomRight =
        new Vector32(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2 - 30.f, -1);
    graph.addQuad(topLeft, bottomRight, StatsOverlay.textColor);

    // The second quad mirrors it along the bottom edge, from -510 to -540 in the same example.
    topLeft.setXYZ(
        -Gdx.graphics.getWidth() / 2, -Gdx.graphics.getHeight() / 2 + 30.f, -1);
    bottomRight.setXYZ(
        Gdx.graphics.getWidth() / 2, -Gdx.graphics.getHeight() / 2, -1);
    graph.addQuad(topLeft, bottomRight, StatsOverlay.textColor);
    this.add(graph);
    graph.build();
    // Bars start hidden and are shown only between touchDown and touchUp.
    graph.enabled = false;
    lastSampleTime = TimeUtils.millis();
  }

  @Override
  public final void update(CameraController cameraController) {
    if (labels != null) {
      labels.setLineText(0, "3D FPS : " + Gdx.graphics.getFramesPerSecond());
      labels.setLineText(1, "AR FPS : " + fps);
      if (extraInfo != null && !extraInfo.isEmpty()) {
        labels.setLineText(3, String.valueOf(extraInfo));
      }

      if (inputName != null) {
        labels.setLineText(4, inputName);
      }

      if (outputName != null) {
        labels.setLineText(5, outputName);
      }
    }

    // Once a second or more has passed, the frames counted since the last sample become fps; 28
    // frames over 1.02 s show as 28, a count per window rather than a rate divided by the exact
    // time.
    float elapsed = (TimeUtils.millis() - lastSampleTime) / 1000.f;
    if (elapsed >= 1.f) {
      this.lastSampleTime = TimeUtils.millis();
      this.fps = frameCount;
      this.frameCount = 0;
    }
  }

  @Override
  public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
    // Returning true marks the touch as handled, so later input processors don't receive it.
    graph.enabled = true;
    return true;
  }

  @Override
  public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
    graph.enabled = false;
    return true;
  }

  @Override
  public final boolean keyDown(int keycode) {
    // Key, mouse-move, scroll and drag events return false, leaving them to other processors.
    return false;
  }

  @Override
  public final boolean keyTyped(char character) {
    return false;
  }

  @Override
  public final boolean keyUp(int keycode) {
    return false;
  }

  @Override
  public final boolean mouseMoved(int screenX, int screenY) {
    return false;
  }

  @Override
  public final boolean scrolled(float amountX, float amountY) {
    return false;
  }

  @Override
  public final boolean touchDragged(int screenX, int screenY, int pointer) {
    return false;
  }
}
