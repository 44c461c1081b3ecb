/*
 * Robolectric tests that push fake sensor events through the activity's shadow SensorManager into
 * a MotionSensors wired to an AndroidSensorProvider, then read back the gravity vector it exposes.
 * attach registers the device sensors a test names, and send builds a three-value event and hands
 * it to every registered listener. One test covers a device with a gravity sensor, including what
 * happens after detach. The other covers a device that has only an accelerometer.
 */
package com.talrerel.osmose.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.talrerel.osmose.sensors.SensorDataListener.SensorType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class MotionSensorsTest {

    /**
     * Events are dispatched synchronously, so the assertions can read MotionSensors straight after
     * this returns.
     */
    private static void send(ShadowSensorManager manager, int type, float x, float y, float z) {
        manager.sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(ShadowSensor.newInstance(type), new float[] {x, y, z}).build());
    }

    /**
     * The device sensors are added to the shadow manager before MotionSensors attaches. The
     * provider is always asked for SensorType.GRAVITY, whatever sensors the device has.
     */
    private static MotionSensors attach(Activity activity, int... deviceSensors) {
        ShadowSensorManager manager = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        for (int type : deviceSensors) {
            manager.addSensor(ShadowSensor.newInstance(type));
        }
        MotionSensors sensors = new MotionSensors();
        sensors.attach(listener -> new AndroidSensorProvider(activity, listener, SensorType.GRAVITY));
        return sensors;
    }

    @Test
    public void gravitySensorReachesMotionSensorsUntilDetached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MotionSensors sensors = attach(activity, Sensor.TYPE_GRAVITY, Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager manager = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));

        send(manager, Sensor.TYPE_GRAVITY, 1f, 2f, 9f);

        // The test expects each axis to come back negated, so the event (1, 2, 9) reads as (-1,
        // -2, -9).
        assertEquals(-1, sensors.getGravity().get(0), 1e-6);
        assertEquals(-2, sensors.getGravity().get(1), 1e-6);
        assertEquals(-9, sensors.getGravity().get(2), 1e-6);
        assertTrue(sensors.hasGravity());
        // No gyroscope was added to the device, so none is reported.
        assertFalse(sensors.hasGyroscope());

        sensors.detach();
        // This event arrives after detach and must not reach MotionSensors, so z still reads the
        // earlier -9.
        send(manager, Sensor.TYPE_GRAVITY, 0f, 0f, 1f);
        assertEquals(-9, sensors.getGravity().get(2), 1e-6);
    }

    @Test
    public void withoutGravitySensorTheAccelerometerIsLowPassed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MotionSensors sensors = attach(activity, Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager manager = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));

        send(manager, Sensor.TYPE_ACCELEROMETER, 0f, 0f, 10f);
        // The expected values fit a filter that moves 20% of the way toward the negated reading on
        // each event: 0 + 0.2·(-10 - 0) = -2.
        assertEquals(-2, sensors.getGravity().get(2), 1e-5);
        send(manager, Sensor.TYPE_ACCELEROMETER, 0f, 0f, 10f);
        // Second step of the filter: -2 + 0.2·(-10 - -2) = -3.6.
        assertEquals(-3.6, sensors.getGravity().get(2), 1e-5);
        // Gravity is reported as present even though it comes only from the filtered
        // accelerometer.
        assertTrue(sensors.hasGravity());
    }
}
