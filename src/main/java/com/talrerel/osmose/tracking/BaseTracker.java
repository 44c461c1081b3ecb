/*
 * Combines per-frame marker data, supplied by a subclass through fillFrameData, with gravity from
 * MotionSensors. One-euro filters smooth the pose and the orientation, stability and distance
 * readings, and those readings drive a SEARCHING, INITIALIZING, TRACKING phase machine published
 * through a shared TrackingStateBundle. Subclasses supply frame, camera and viewport data, the
 * sensor provider and the engine actions. Expected order: createSession builds the pose filters,
 * resumeSession attaches sensors, initViewport activates the camera once sizes are known, and
 * pause() performs one update from the current frame. pauseSession detaches sensors and forces
 * viewport setup to run again.
 */
package com.talrerel.osmose.tracking;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.filter.OneEuroFilter;
import com.talrerel.osmose.filter.TransformSmoother;
import com.talrerel.osmose.sensors.MotionSensors;
import com.talrerel.osmose.sensors.SensorDataListener;
import com.talrerel.osmose.sensors.SensorDataListener.SensorType;
import com.talrerel.osmose.sensors.SensorProvider;
import com.talrerel.osmose.ar.tracking.frame.CameraInfo;
import com.talrerel.osmose.ar.tracking.frame.FrameData;
import com.talrerel.osmose.ar.tracking.frame.ViewportBounds;
import com.talrerel.osmose.ar.tracking.frame.ViewportSize;
import com.talrerel.osmose.callbacks.ArFrameListener;
import com.talrerel.osmose.callbacks.ArSession;
import com.talrerel.osmose.callbacks.ArSession2;
import com.talrerel.osmose.callbacks.ArTracker;
import com.talrerel.osmose.callbacks.TrackerSink;
import com.talrerel.osmose.callbacks.TrackingStates;
import com.talrerel.osmose.callbacks.TrackingStates.DistanceState;
import com.talrerel.osmose.callbacks.TrackingStates.OrientationState;
import com.talrerel.osmose.callbacks.TrackingStates.StabilityState;
import com.talrerel.osmose.callbacks.TrackingStates.TrackingPhase;

import org.ejml.simple.SimpleMatrix;

import java.util.Date;

public abstract class BaseTracker implements ArTracker, TrackerSink, ArSession, ArSession2 {
  /**
   * Mutable state shared with stateAccess, which wraps this same bundle.
   */
  private final TrackingStateBundle trackingState;
  /**
   * Also owns the TrackingStatus whose level drives the phase changes in pause().
   */
  private final TrackingStateAccess stateAccess;
  protected final boolean cameraEnabled;
  protected ArFrameListener viewport;
  protected String targetsFile = "Targets_29sept2014.xml";
  private OneEuroFilter orientationFilter;
  private OneEuroFilter stabilityFilter;
  private OneEuroFilter distanceFilter;
  private int[] viewportCenter;
  /**
   * Set by pauseSession; while true, pause() skips frames.
   */
  private boolean paused;
  private final TransformSmoother filters = new TransformSmoother();
  private final MotionSensors sensorState = new MotionSensors();
  /** Last marker position sent to the viewport. */
  private Vector2 lastMarkerOffset = new Vector2();
  /**
   * True at start and after pauseSession; cleared only when initViewport completes.
   */
  private boolean needsViewportInit = true;
  private int[] viewportOrigin;
  /**
   * Zero until the first processed frame; frame timestamps are seconds since this time.
   */
  private long lastFrameTime;
  private float fieldOfView;
  private float scaleX, scaleY;

  public BaseTracker(final String fileTargets) {
    this.targetsFile = fileTargets;
    this.cameraEnabled = true;
    trackingState = new TrackingStateBundle();
    this.stateAccess = new TrackingStateAccess(trackingState);
    // A failure here is only printed, and the filter fields are left unset.
    try {
      this.stabilityFilter = new OneEuroFilter(1, 0.01f, 0.01f);
      this.orientationFilter = new OneEuroFilter(40f, 0.01f, 0.01f);
      this.distanceFilter = new OneEuroFilter(3, 0.01f, 0.01f);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Euclidean norm over every element. Example: (3, 4, 0) gives 5; a zero vector gives 0.
   */
  private static double magnitude(final SimpleMatrix matrix) {
    double sum = 0.0;
    for (int i = 0; i < matrix.getNumElements(); i++) {
      sum += Math.pow(matrix.get(i), 2.0);
    }
    return Math.sqrt(sum);
  }

  @Override
  public final TrackingStates getState() {
    return stateAccess;
  }

  @Override
  public void createSession() {
    filters.createFilters();
  }

  @Override
  public void resumeSession() {
    this.paused = false;
    // The provider is built lazily through the subclass factory and always asked for GRAVITY.
    sensorState.attach(listener -> createSensorProvider(listener, SensorType.GRAVITY));
  }

  @Override
  public void pauseSession() {
    paused = true;
    // Deactivation skips the camera-ready check, so it is forwarded whenever a viewport is set.
    setCameraActive(false);
    // Forces initViewport to recompute sizes and reactivate the camera after the next resume.
    this.needsViewportInit = true;
    sensorState.detach();
  }

  @Override
  public final EngineType getEngine() {
    return EngineType.VUFORIA_ENGINE;
  }

  private void setCameraActive(final boolean active) {
    // Activation is forwarded only when the camera is ready; deactivation always is.
    if (viewport != null && (!active || isCameraReady())) {
      viewport.setArActive(active);
    }
  }

  @Override
  public final void pause() {
    if (!isCameraReady() || paused) {
      return;
    }
    final FrameData data = new FrameData();
    fillFrameData(data);
    // The first processed frame fixes the time base and starts searching.
    if (lastFrameTime <= 0) {
      lastFrameTime = new Date().getTime();
      startSearch();
      // tracker not yet started
    }
    // Example: a frame 1500 ms after the time base gets timestamp 1.5.
    data.m_timestamp = (System.currentTimeMillis() - lastFrameTime) / 1000f;
    try {
      final double timestamp = data.m_timestamp;
      final Vector3 gravityVector3 = new Vector3(
          (float) sensorState.gravity.get(0),
          (float) sensorState.gravity.get(1),
          (float) sensorState.gravity.get(2)).nor();
      final Vector3 zVector = Vector3.Z.cpy();
      // The factor turns the acos result from radians into degrees, giving the angle between
      // normalized gravity and +Z. Example: gravity along +Z gives 0, along +Y gives 90.
      final double angle = Math.acos(gravityVector3.dot(zVector)) * 57.2957763671875;
      this.trackingState.orientationAngle =
          (float) this.orientationFilter.filter(angle, timestamp);
      // The observable is updated only after the filtered angle moves more than 0.5 from the last
      // published value, which limits notifications.
      if (Math.abs(trackingState.orientationAngle - trackingState.lastOrientationAngle) > 0.5f) {
        this.trackingState.lastOrientationAngle = trackingState.orientationAngle;
        trackingState.orientationAngleObservable.set(trackingState.orientationAngle);
      }
      // The raw, unfiltered angle sets the state: while SEARCHING it is always NOT_ENOUGH;
      // otherwise it is ENOUGH only between 50 and 130. Example: 60 gives |90 - 60| = 30, ENOUGH;
      // 135 gives 45, NOT_ENOUGH.
      switch (trackingState.phase) {
        case SEARCHING:
          trackingState.setOrientationState(OrientationState.ORIENTATION_NOT_ENOUGH);
          break;
        case INITIALIZING:
        case TRACKING:
          if (Math.abs(90 - angle) > 40) {
            trackingState.setOrientationState(OrientationState.ORIENTATION_NOT_ENOUGH);
          } else {
            trackingState.setOrientationState(OrientationState.ORIENTATION_ENOUGH);
          }
          break;
      }
    } catch (Exception e) {
      // An orientation failure is only printed; the rest of the frame still runs.
      e.printStackTrace();
    }
    // calculate current frame tracking status
    if (viewport != null) {
      final TrackingStatus tracking = stateAccess.status;
      final int markerCount = data.m_markerCount;
      final int markerTypes[] = data.m_markerTypes;
      // With no marker, level 0 is mapped; otherwise only the first marker's type counts.
      if (markerCount == 0) {
        tracking.setStatusFromMarker(0);
      } else {
        tracking.setStatusFromMarker(markerTypes[0]);
      }
    }
    ///
    /// Apply real-time filtering to the data returned by the tracker
    ///
    // Do not update the model offset if Vuforia gives no information (if does not detect any marker
    // for example) :
    // continue to follow the last (normal) offset value detected.
    if (viewport != null) {
      // Pose, stability and distance are updated only with exactly one marker, so their states
      // otherwise keep last frame's values.
      if (data.m_markerCount == 1) {
        try {
          // Each of the nine values has its own filter in TransformSmoother, all fed the same
          // timestamp: translation, then axis1, then axis2.
          final float[] pose = {
              (float) filters.translationFilter1.filter(data.m_translationX[0], data.m_timestamp),
              (float) filters.translationFilter2.filter(data.m_translationY[0], data.m_timestamp),
              (float) filters.translationFilter3.filter(data.m_translationZ[0], data.m_timestamp),
              (float) filters.rotationFilter1.filter(data.m_axis1X[0], data.m_timestamp),
              (float) filters.rotationFilter2.filter(data.m_axis1Y[0], data.m_timestamp),
              (float) filters.rotationFilter3.filter(data.m_axis1Z[0], data.m_timestamp),
              (float) filters.scaleFilter1.filter(data.m_axis2X[0], data.m_timestamp),
              (float) filters.scaleFilter2.filter(data.m_axis2Y[0], data.m_timestamp),
              (float) filters.scaleFilter3.filter(data.m_axis2Z[0], data.m_timestamp)
          };

          final SimpleMatrix m1 = new SimpleMatrix(3, 3);
          final SimpleMatrix axis1 = new SimpleMatrix(3, 1);
          final SimpleMatrix axis2 = new SimpleMatrix(3, 1);
          axis1.set(0, pose[3]);
          axis1.set(1, pose[4]);
          axis1.set(2, pose[5]);
          axis2.set(0, pose[6]);
          axis2.set(1, pose[7]);
          axis2.set(2, pose[8]);
          final SimpleMatrix axis1Normalized = axis1.divide(magnitude(axis1));
          final SimpleMatrix axis2Normalized = axis2.divide(magnitude(axis2));

          final SimpleMatrix thirdaxis = new SimpleMatrix(3, 1);
          // Cross product axis2 × axis1. Example: axis2 (1, 0, 0) and axis1 (0, 1, 0) give (0, 0,
          // 1).
          thirdaxis.set(0, axis2Normalized.get(1) * axis1Normalized.get(2)
              - axis2Normalized.get(2) * axis1Normalized.get(1));
          thirdaxis.set(1, axis2Normalized.get(2) * axis1Normalized.get(0)
              - axis2Normalized.get(0) * axis1Normalized.get(2));
          thirdaxis.set(2, axis2Normalized.get(0) * axis1Normalized.get(1)
              - axis2Normalized.get(1) * axis1Normalized.get(0));

          // cosine used when the vectors are not 3-dimensional
          double cosAngle = 0.0;
          if (thirdaxis.normF() == 0) {
            thirdaxis.zero();
          }
          final SimpleMatrix thirdaxisNormalized = thirdaxis.divide(magnitude(thirdaxis));

          // The rows are the third axis, axis1 and negated axis2, so multiplying by m1 takes the
          // dot product of a vector with each of these axes.
          m1.setRow(0, 0, thirdaxisNormalized.get(0), thirdaxisNormalized.get(1), thirdaxisNormalized.get(2));
          m1.setRow(1, 0, axis1Normalized.get(0), axis1Normalized.get(1), axis1Normalized.get(2));
          m1.setRow(2, 0, -axis2Normalized.get(0), -axis2Normalized.get(1), -axis2Normalized.get(2));

          final SimpleMatrix m1inverted = m1;

          final SimpleMatrix gravityMatrix = new SimpleMatrix(3, 1);

          gravityMatrix.zero();

          // Gravity expressed in the marker's axes; sent to the viewport below.
          final SimpleMatrix gravityDevice =
              m1inverted.mult(sensorState.gravity);

          ///
          /// Calculate the angle between the gravity vector and the world axis vector
          ///
          final double dTimestamp = data.m_timestamp;
          final SimpleMatrix sensorVector = sensorState.gravity;
          SimpleMatrix earthVector = new SimpleMatrix(3, 1);
          earthVector.zero();
          // With earth fixed at (0, 0, -1), cosAngle reduces to minus the third component of the
          // normalized marker-frame gravity. Example: (0, 0, -1) gives cos 1, that is 0 degrees.
          earthVector.set(2, -1);

          final SimpleMatrix markerVector = m1inverted.mult(sensorVector.divide(magnitude(sensorVector)));
          final SimpleMatrix markerVectorNormalized = markerVector.divide(magnitude(markerVector));

          if ((markerVectorNormalized.numRows() * markerVectorNormalized.numCols() == 3)
              &&
              (earthVector.numRows() * earthVector.numCols() == 3)) {

            cosAngle =
                markerVectorNormalized.get(0) * earthVector.get(0) +
                    markerVectorNormalized.get(1) * earthVector.get(1) +
                    markerVectorNormalized.get(2) * earthVector.get(2);
          }
          // The state below uses this raw angle; only the published value is filtered.
          final double angleInDegrees = Math.toDegrees(Math.acos(cosAngle));

          final float filteredAngle =
              (float) this.stabilityFilter.filter(angleInDegrees, dTimestamp);

          // Unlike orientation, any change in the filtered angle is published.
          if (this.trackingState.lastStabilityAngle != filteredAngle) {
            this.trackingState.lastStabilityAngle = filteredAngle;
            trackingState.stabilityAngleObservable.set(trackingState.lastStabilityAngle);
          }

          // Tracking is stricter: stable up to 30 degrees while searching or initializing, but
          // only up to 25 while tracking. Example: 28 degrees is stable when initializing but
          // unstable when tracking.
          switch (trackingState.phase) {
            case SEARCHING:
            case INITIALIZING:
              if (angleInDegrees > 30) {
                trackingState.setStabilityState(StabilityState.STABILITY_UNSTABLE);
              } else {
                trackingState.setStabilityState(StabilityState.STABILITY_STABLE);
              }
              break;
            case TRACKING:
              if (angleInDegrees > 25) {
                trackingState.setStabilityState(StabilityState.STABILITY_UNSTABLE);
              } else {
                trackingState.setStabilityState(StabilityState.STABILITY_STABLE);
              }
              break;
          }

          final float tx = pose[0], ty = pose[1], tz = pose[2];
          final double distanceTimestamp = data.m_timestamp;
          // SEARCHING forces distance 0 and NOT_ENOUGH. Otherwise the published distance is
          // filtered, while the threshold uses the raw length. Example: translation (900, 1200, 0)
          // has length 1500, which is not below 1500, so DISTANCE_ENOUGH.
          switch (trackingState.phase) {
            case SEARCHING:
              trackingState.setDistanceState(DistanceState.DISTANCE_NOT_ENOUGH);
              trackingState.setDistance(0.f);
              break;
            case INITIALIZING:
            case TRACKING:
              final float distance = new Vector3(tx, ty, tz).len();
              trackingState.setDistance((float) this.distanceFilter.filter(distance,
                  distanceTimestamp));
              if (distance < 1500f) {
                trackingState.setDistanceState(DistanceState.DISTANCE_NOT_ENOUGH);
              } else {
                trackingState.setDistanceState(DistanceState.DISTANCE_ENOUGH);
              }
              break;
          }

          // The viewport receives the filtered pose plus gravity in marker axes.
          viewport.updateCamera(pose[0], pose[1], pose[2], pose[3], pose[4], pose[5], pose[6], pose[7],
              pose[8], (float) gravityDevice.get(0), (float) gravityDevice.get(1),
              (float) gravityDevice.get(2));

          // epsilonEquals compares each component within 0.01; a copy is stored so later changes
          // to the frame data do not alter it.
          if (!data.m_markerPositions[0].epsilonEquals(lastMarkerOffset, 0.01f)) {
            lastMarkerOffset = data.m_markerPositions[0].cpy();
            viewport.handleTouch(lastMarkerOffset);
          }
        } catch (Exception e) {
          // Pose errors are only printed; the phase update below still runs.
          e.printStackTrace();
        }
      }
    }
    // SEARCHING moves to INITIALIZING when stable. INITIALIZING returns to SEARCHING when
    // unstable, or advances to TRACKING when distance, stability and orientation are all
    // sufficient. The two INITIALIZING branches cannot both fire, since both depend on stability.
    // UNTRACKED resets to SEARCHING and calls startSearch on every such frame.
    switch (stateAccess.status.status) {
      case TRACKED:
      case EXTENDED_TRACKED:
        switch (trackingState.phase) {
          case SEARCHING:
            if (trackingState.stability == StabilityState.STABILITY_STABLE) {
              trackingState.setPhase(TrackingPhase.INITIALIZING);
              startInitializing();
            }
            break;
          case INITIALIZING:
            if (trackingState.stability == StabilityState.STABILITY_UNSTABLE) {
              trackingState.setPhase(TrackingPhase.SEARCHING);
              // Called for its effects, which include another phase reset and an engine call; the
              // result is discarded.
              isEnabled();
            }
            if (trackingState.distance == DistanceState.DISTANCE_ENOUGH &&
                trackingState.stability == StabilityState.STABILITY_STABLE &&
                trackingState.orientation == OrientationState.ORIENTATION_ENOUGH) {
              trackingState.setPhase(TrackingPhase.TRACKING);
            }
            break;
          case TRACKING:
            if (trackingState.stability == StabilityState.STABILITY_UNSTABLE) {
              trackingState.setPhase(TrackingPhase.SEARCHING);
              isEnabled();
            }
            break;
        }
        break;
      case UNTRACKED:
        trackingState.setPhase(TrackingPhase.SEARCHING);
        startSearch();
        break;
    }
  }

  protected abstract void fillFrameData(FrameData data);

  protected abstract void fillCameraInfo(CameraInfo info);

  protected abstract void fillViewportBounds(ViewportBounds global);

  protected abstract void fillViewportSize(ViewportSize size);

  /**
   * Used by resumeSession; receives MotionSensors as the listener.
   */
  protected abstract SensorProvider createSensorProvider(SensorDataListener sensorDataListener,
                                                         SensorType... sensorTypes);

  /** Initializes the viewport once the sizes are known and the camera is ready. */
  protected final void initViewport() {
    // fetch screen dimensions
    final ViewportSize size = new ViewportSize();
    fillViewportSize(size);
    // A zero width or height, or a finished setup, leaves everything unchanged.
    if (size.m_size[0] == 0 || size.m_size[1] == 0 || !needsViewportInit) {
      return;
    }
    // If the camera is not ready, needsViewportInit stays true, so a later call retries.
    if (isCameraReady()) {
      // Ratio of current to base size. Example: 1920 over 1280 gives 1.5.
      this.scaleX = (float) size.m_size[0] / size.m_baseSize[0];
      this.scaleY = (float) size.m_size[1] / size.m_baseSize[1];
      final ViewportBounds global = new ViewportBounds();
      fillViewportBounds(global);
      //calculate location of viewport
      final int middleX = (global.m_globalSize[0] - global.m_size[0]) / 2 + global.m_offset[0];
      final int middleY = (global.m_globalSize[1] - global.m_size[1]) / 2 + global.m_offset[1];
      viewportCenter = new int[] {middleX, middleY};
      viewportOrigin = new int[] {global.m_size[0], global.m_size[1]};
      // calculate field of view
      final CameraInfo info = new CameraInfo();
      fillCameraInfo(info);
      // Vertical angle 2·atan(h / 2f) in degrees. Example: sensor height 4.8 and focal length 4.8
      // give about 53.13.
      fieldOfView =
          (float) (Math.atan(info.m_sensorSize[1] * 0.5f / info.m_focalLength[1]) * 2.0
              * 57.2957763671875);
      setCameraActive(true);
      this.needsViewportInit = false;
    }
  }

  @Override
  public final float getFovX() {
    // Horizontal scale from initViewport; 0 until it completes.
    return scaleX;
  }

  @Override
  public final float getFovY() {
    return scaleY;
  }

  @Override
  public final int getWidth() {
    // viewportOrigin holds the viewport size and is null until initViewport completes, so this and
    // getHeight need it to have run.
    return viewportOrigin[0];
  }

  @Override
  public final int getHeight() {
    return viewportOrigin[1];
  }

  @Override
  public final float getAspectRatio() {
    // Vertical field-of-view angle computed by initViewport; 0 until then.
    return fieldOfView;
  }

  @Override
  public final void setPhase(final ArFrameListener callback) {
    // pause() only feeds a non-null listener; null turns off pose output.
    this.viewport = callback;
  }

  @Override
  public final boolean isEnabled() {
    final boolean result;
    // Tracked states defer to the subclass checks; any other level starts a search and returns
    // true. The phase is reset to SEARCHING in every case.
    switch (stateAccess.status.status) {
      case TRACKED:
        result = isTracked();
        break;
      case EXTENDED_TRACKED:
        result = isExtendedTracked();
        break;
      default:
        startSearch();
        result = true;
        break;
    }
    trackingState.setPhase(TrackingPhase.SEARCHING);
    return result;
  }


  @Override
  public final boolean isTracking() {
    return false;
  }

  @Override
  public final void setMetric(final String group, final double metric) {
    // These four setters forward tuning values to TransformSmoother by name.
    filters.setMinCutoffValue(group, metric);
  }

  @Override
  public final void setGauge(final String gauge, final double gaugeValue) {
    filters.setBeta(gauge, gaugeValue);
  }

  @Override
  public final void setTiming(final String owner, final double timing) {
    filters.setDCutoffValue(owner, timing);
  }

  @Override
  public final void setStatus(final int scale) {
    filters.setFrameRate(scale);
  }

  @Override
  public final void onFrameStart() {

  }

  @Override
  public void disposeResources() {

  }

  @Override
  public void onFrameEnd() {

  }

  /**
   * Gates per-frame updates, camera activation and viewport setup.
   */
  protected abstract boolean isCameraReady();

  @Override
  public final float getZoom() {
    return 0;
  }

  @Override
  public final ArSession2 getStability() {
    // This one object serves as session, tracker and sink.
    return this;
  }

  @Override
  public final ArTracker getTracker() {
    return this;
  }

  @Override
  public final TrackerSink getListener() {
    return this;
  }

  protected abstract boolean isTracked();

  protected abstract boolean isExtendedTracked();

  /**
   * Called on the move from SEARCHING to INITIALIZING.
   */
  protected abstract boolean startInitializing();

  /**
   * Called on the first frame, on every UNTRACKED frame and from isEnabled for untracked levels.
   */
  protected abstract boolean startSearch();
}
