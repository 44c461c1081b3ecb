/*
 * Runs the AR engine on a headless libGDX application, a GL that draws nothing and a Robolectric
 * gravity sensor, and checks what the engine reports. It checks the tracking phase and orientation
 * states on the engine's state, and the active flag pushed to the scene. The activity and scene
 * are set and the observers subscribed before the session is created and resumed, so every
 * emission is recorded. Each gravity event is followed by a pause call before the lists are read.
 */
package com.talrerel.osmose.ar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.talrerel.common.observable.CommandStream;
import com.talrerel.common.observable.ObservableValue;
import com.talrerel.osmose.callbacks.ArFrameListener;
import com.talrerel.osmose.callbacks.TrackingStates.OrientationState;
import com.talrerel.osmose.callbacks.TrackingStates.TrackingPhase;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ArCoreEngineTest {
    /**
     * Started inside the test and exited in tearDown, so no headless application outlives the
     * test.
     */
    private HeadlessApplication app;

    @After
    public void tearDown() {
        if (app != null) app.exit();
    }

    /**
     * A scene that ignores camera, pixel and touch updates and only records each setArActive
     * value, in order; its point cloud mode stays disabled.
     */
    private static final class Scene implements ArFrameListener {
        final List<Boolean> sensing = new ArrayList<>();
        final ObservableValue<PointCloudMode> pointCloudMode = new ObservableValue<>(PointCloudMode.PT_CLOUD_DISABLE);

        @Override
        public void updateCamera(float x, float y, float z, float upX, float upY, float upZ, float targetX,
                                 float targetY, float targetZ, float directionX, float directionY, float directionZ) {
        }

        @Override
        public void readPixels(FloatBuffer points, float[] transform) {
        }

        @Override
        public void handleTouch(Vector2 position) {
        }

        @Override
        public void setArActive(boolean active) {
            sensing.add(active);
        }

        @Override
        public int getViewMode() {
            return 0;
        }

        @Override
        public CommandStream<PointCloudMode> observePointCloudMode() {
            return pointCloudMode;
        }
    }

    @Test
    public void cameraFramesAndGravityBecomeTrackingStates() {
        // The libGDX native libraries are loaded before the headless application that relies on
        // them is built.
        GdxNativesLoader.load();
        app = new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
        // GL that draws nothing: every handle it makes is 1, other calls return zero.
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
            (proxy, method, args) -> method.getReturnType() == boolean.class ? (Object) Boolean.FALSE
                : method.getReturnType() == int.class ? (Object) Integer.valueOf(1)
                : method.getReturnType() == float.class ? (Object) Float.valueOf(0f) : null);
        // Keeps libGDX from throwing when a shader program is used with uniforms or attributes it
        // does not find.
        ShaderProgram.pedantic = false;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The engine can only find a gravity sensor after one has been added to the shadow sensor
        // manager, and the events sent below are for that sensor type.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));

        ArCoreEngine engine = new ArCoreEngine();
        Scene scene = new Scene();
        List<TrackingPhase> phases = new ArrayList<>();
        List<OrientationState> orientations = new ArrayList<>();
        engine.setActivity(activity);
        engine.setPhase(scene);
        engine.getState().observePhase().subscribe(phases::add);
        engine.getState().observeOrientation().subscribe(orientations::add);
        engine.createSession();
        engine.resumeSession();

        // Phone lying face down, its camera to the ceiling.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
            ShadowSensor.newInstance(Sensor.TYPE_GRAVITY), new float[] {0f, 0f, -9.8f}).build());
        engine.pause();
        // Phone held upright.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
            ShadowSensor.newInstance(Sensor.TYPE_GRAVITY), new float[] {0f, 9.8f, 0f}).build());
        engine.pause();

        assertEquals(java.util.Arrays.asList(true), scene.sensing);
        // Gravity (0, 0, -9.8) gives NOT_ENOUGH and (0, 9.8, 0) gives ENOUGH, one state per event.
        // The phase only reaches INITIALIZING, and resuming the session set the scene active once.
        assertEquals(java.util.Arrays.asList(OrientationState.ORIENTATION_NOT_ENOUGH, OrientationState.ORIENTATION_ENOUGH), orientations);
        assertEquals(java.util.Arrays.asList(TrackingPhase.INITIALIZING), phases);

        // Pausing the session then sends false to the scene, after the true that came from resume.
        engine.pauseSession();
        engine.pause();
        assertEquals(java.util.Arrays.asList(true, false), scene.sensing);
    }
}
