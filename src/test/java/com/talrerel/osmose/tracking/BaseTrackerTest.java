/*
 * A scripted BaseTracker and a recording ArFrameListener drive the tracker through create, resume
 * and repeated pause calls, checking the camera poses, touch offsets and tracking phases it emits.
 * MarkerTracker fills every frame with one tracked marker 2000 along z. Its sensor provider sends
 * a single gravity reading when started and maps readings to device axes unchanged. Viewport only
 * records what it is given. A second test checks that pausing a session with no listener set does
 * not throw.
 */
package com.talrerel.osmose.tracking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.math.Vector2;
import com.talrerel.common.observable.CommandStream;
import com.talrerel.osmose.ar.tracking.frame.CameraInfo;
import com.talrerel.osmose.ar.tracking.frame.FrameData;
import com.talrerel.osmose.ar.tracking.frame.MarkerTypeMapper;
import com.talrerel.osmose.ar.tracking.frame.ViewportBounds;
import com.talrerel.osmose.ar.tracking.frame.ViewportSize;
import com.talrerel.osmose.callbacks.ArFrameListener;
import com.talrerel.osmose.callbacks.TrackingStates.TrackingPhase;
import com.talrerel.osmose.sensors.SensorDataListener;
import com.talrerel.osmose.sensors.SensorDataListener.SensorType;
import com.talrerel.osmose.sensors.SensorProvider;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.ejml.simple.SimpleMatrix;
import org.junit.Test;

public class BaseTrackerTest {

    /** A marker 2 m in front of the camera, held upright, while the device reports gravity along -y. */
    private static final class MarkerTracker extends BaseTracker {
        /**
         * Marker count written into every frame; the test sets it to 0 to make the marker
         * disappear. searches counts startSearch calls.
         */
        int markers = 1;
        int searches;

        MarkerTracker() {
            super("targets.xml");
        }

        @Override
        protected void fillFrameData(FrameData data) {
            data.m_markerCount = markers;
            // Only index 0 is filled, which matches the single marker the default count declares.
            data.m_markerTypes[0] = MarkerTypeMapper.STATUS_TRACKED;
            data.m_translationZ[0] = 2000f;
            data.m_axis1X[0] = 1f;
            data.m_axis2Y[0] = -1f;
            // The test expects this position back as the one touch offset it records.
            data.m_markerPositions[0].set(0.25f, 0.5f);
        }

        @Override
        protected void fillCameraInfo(CameraInfo info) {
        }

        @Override
        protected void fillViewportBounds(ViewportBounds global) {
        }

        @Override
        protected void fillViewportSize(ViewportSize size) {
        }

        @Override
        protected SensorProvider createSensorProvider(SensorDataListener listener, SensorType... types) {
            return new SensorProvider() {
                @Override
                public void start() {
                    // Sent synchronously on start: (0, 9.8, 0) in device axes, which the test
                    // expects to see as (0, 0, -9.8) at the end of the second pose.
                    listener.onSensorData(SensorType.GRAVITY, 0f, 9.8f, 0f);
                }

                @Override
                public void stop() {
                }

                @Override
                public Set<SensorType> getSensorTypes() {
                    return Collections.singleton(SensorType.GRAVITY);
                }

                @Override
                public SimpleMatrix toDeviceMatrix(float x, float y, float z) {
                    // Builds a 3×1 column of x, y, z as given, so no device rotation is applied.
                    SimpleMatrix m = new SimpleMatrix(3, 1);
                    m.set(0, x);
                    m.set(1, y);
                    m.set(2, z);
                    return m;
                }
            };
        }

        @Override
        public void reset() {
        }

        @Override
        public void setCounter(int value) {
        }

        @Override
        public void setActivity(Object activity) {
        }

        /**
         * Every state check returns true, so tracking is never blocked by camera, tracking or
         * initialization state.
         */
        @Override
        protected boolean isCameraReady() {
            return true;
        }

        @Override
        protected boolean isTracked() {
            return true;
        }

        @Override
        protected boolean isExtendedTracked() {
            return true;
        }

        @Override
        protected boolean startInitializing() {
            return true;
        }

        @Override
        protected boolean startSearch() {
            // Counted so the test can check that losing the marker starts exactly one new search.
            searches++;
            return true;
        }
    }

    private static final class Viewport implements ArFrameListener {
        final List<float[]> poses = new ArrayList<>();
        final List<Vector2> offsets = new ArrayList<>();

        @Override
        public void updateCamera(float x, float y, float z, float upX, float upY, float upZ,
                                 float targetX, float targetY, float targetZ,
                                 float directionX, float directionY, float directionZ) {
            // Stores the 12 floats in parameter order, which is the order the expected arrays use.
            poses.add(new float[] {x, y, z, upX, upY, upZ, targetX, targetY, targetZ, directionX, directionY, directionZ});
        }

        @Override
        public void readPixels(FloatBuffer points, float[] transform) {
        }

        @Override
        public void handleTouch(Vector2 position) {
            // Stores a copy, so the recorded value stays independent of the passed object.
            offsets.add(position.cpy());
        }

        @Override
        public void setArActive(boolean active) {
        }

        @Override
        public int getViewMode() {
            return 0;
        }

        @Override
        public CommandStream<PointCloudMode> observePointCloudMode() {
            // No point cloud stream is provided.
            return null;
        }
    }

    @Test
    public void markerFramesAndGravityBecomePosesAndPhases() {
        MarkerTracker tracker = new MarkerTracker();
        Viewport viewport = new Viewport();
        List<TrackingPhase> phases = new ArrayList<>();
        // Registers the viewport as the frame listener; the second test leaves it unset.
        tracker.setPhase(viewport);
        // Subscribes before createSession so the first phase change is captured.
        tracker.getState().observePhase().subscribe(phases::add);
        tracker.createSession();
        tracker.resumeSession();

        // Two pauses, each producing one pose, give the two poses asserted below.
        tracker.pause();
        tracker.pause();

        assertEquals(2, viewport.poses.size());
        // Marker pose, then the gravity turned into the marker's axes: straight down.
        assertArrayEquals(new float[] {0, 0, 2000, 1, 0, 0, 0, -1, 0, 0, 0, -9.8f}, viewport.poses.get(1), 1e-3f);
        // Two frames ran, but only one offset is expected.
        assertEquals(Collections.singletonList(new Vector2(0.25f, 0.5f)), viewport.offsets);
        // The phase is recorded once per change, not once per frame.
        assertEquals(java.util.Arrays.asList(TrackingPhase.INITIALIZING, TrackingPhase.TRACKING), phases);

        tracker.markers = 0;
        int searches = tracker.searches;
        // With no marker, the frame switches to SEARCHING, calls startSearch once and sends no
        // pose.
        tracker.pause();
        assertEquals(TrackingPhase.SEARCHING, phases.get(phases.size() - 1));
        assertEquals(searches + 1, tracker.searches);
        assertEquals(2, viewport.poses.size());
    }

    @Test
    public void pausingBeforeAViewportIsSetDoesNotThrow() {
        MarkerTracker tracker = new MarkerTracker();
        tracker.createSession();
        tracker.resumeSession();
        // Runs the same lifecycle as above, but with no frame listener ever set.
        tracker.pauseSession();
    }
}
