/*
 * Wraps the Android SensorManager for a set of requested sensor types. The constructor scans the
 * device's sensor list, drops requested types whose hardware is absent (falling back from GRAVITY
 * to ACCELEROMETER), and builds one SensorListener per remaining type, all feeding the same
 * SensorDataListener. start registers every listener's sensors at game rate and stop unregisters
 * them, clears the data listener and drops the activity. toDeviceMatrix reads the activity's
 * current display rotation, so after stop it returns a zero vector.
 */
package com.talrerel.osmose.sensors;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Surface;

import com.talrerel.osmose.sensors.SensorDataListener.SensorType;

import org.ejml.simple.SimpleMatrix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Android sensor meta class. */
public final class AndroidSensorProvider implements SensorProvider {
  /**
   * Requested types after missing hardware is removed or substituted; getSensorTypes returns this
   * same set object, not a copy.
   */
  private final Set<SensorType> enabledTypes = new HashSet<SensorType>();
  private final List<SensorListener> listeners = new ArrayList<SensorListener>();
  private Activity activity;

  public AndroidSensorProvider(final Activity activity,
                               final SensorDataListener sensorDataListener,
                               final SensorType... sensors) {
    // An empty varargs call is rejected, so every provider starts with at least one requested
    // type.
    if (sensors.length == 0) {
      throw new IllegalArgumentException(
          "No need for a sensor provider if you don't want it to listen to sensors !");
    }
    this.activity = activity;
    boolean gravityMissing = true;
    boolean gyroscopeMissing = true;
    boolean accelerometerMissing = true;
    SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    // The loop only clears the three "missing" flags; every other sensor type is just logged and
    // ignored.
    for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
      Log.i("Sensors", sensor.getName() + "");
      switch (sensor.getType()) {
        case Sensor.TYPE_ACCELEROMETER:
          accelerometerMissing = false;
          break;
        case Sensor.TYPE_GYROSCOPE:
          gyroscopeMissing = false;
          break;
        case Sensor.TYPE_GRAVITY:
          gravityMissing = false;
          break;
        default:
          break;
      }
    }
    Collections.addAll(enabledTypes, sensors);

    // Checks for missing sensors and removes them from sensors to listen to .
    if (gravityMissing) {
      enabledTypes.remove(SensorType.GRAVITY);
      enabledTypes.add(SensorType.ACCELEROMETER);
    }

    if (gyroscopeMissing) {
      enabledTypes.remove(SensorType.GYROSCOPE);
    }

    if (accelerometerMissing) {
      enabledTypes.remove(SensorType.ACCELEROMETER);
    }

    Log.i("Sensor Gravity", (gravityMissing ? "is simulated" : "is available"));
    // Creates one listener per sensor type.
    for (SensorType type : enabledTypes) {
      switch (type) {
        case ACCELEROMETER:
          listeners.add(new SensorListener(sensorManager, Sensor.TYPE_ACCELEROMETER));
          break;
        case GYROSCOPE:
          listeners.add(new SensorListener(sensorManager, Sensor.TYPE_GYROSCOPE));
          break;
        case GRAVITY:
          listeners.add(new SensorListener(sensorManager, Sensor.TYPE_GRAVITY));
          break;
        default:
          throw new IllegalArgumentException("Unsuported sensor type : " + type);
      }
    }
    // Every listener shares the one sink, which tells the samples apart by SensorType.
    setListener(sensorDataListener);
  }

  private void setListener(final SensorDataListener listener) {
    for (SensorListener sensor : listeners) {
      sensor.listener = listener;
    }
  }

  @Override
  public final void start() {
    for (SensorListener sensorListener : listeners) {
      for (Sensor sensor : sensorListener.sensors) {
        // Each listener is registered for its own sensors only, at SENSOR_DELAY_GAME.
        sensorListener.sensorManager.registerListener(sensorListener,
            sensor,
            SensorManager.SENSOR_DELAY_GAME);
      }
    }
  }

  @Override
  public final void stop() {
    for (SensorListener sensor : listeners) {
      for (final Sensor listener : sensor.sensors) {
        sensor.sensorManager.unregisterListener(sensor, listener);
      }
    }
    // With the sink cleared, events that still arrive are dropped in SensorListener; with the
    // activity cleared, toDeviceMatrix returns zeros.
    setListener(null);
    activity = null;
  }

  @Override
  public final Set<SensorType> getSensorTypes() {
    return enabledTypes;
  }

  /** Maps the sensor axes to the current display rotation. */
  @Override
  public final SimpleMatrix toDeviceMatrix(final float x, final float y, final float z) {
    // The matrix starts at zero, so with no activity all three components stay 0. Only x and y are
    // rotated; z passes through. Example: at ROTATION_90, (1, 2, 3) becomes (-2, 1, 3).
    final SimpleMatrix d = new SimpleMatrix(3, 1);
    if (activity != null) {
      switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
        case Surface.ROTATION_90:
          d.set(0, -y);
          d.set(1, x);
          break;
        case Surface.ROTATION_180:
          d.set(0, -x);
          d.set(1, -y);
          break;
        case Surface.ROTATION_270:
          d.set(0, y);
          d.set(1, -x);
          break;
        case Surface.ROTATION_0:
          d.set(0, x);
          d.set(1, y);
          break;
      }
      d.set(2, z);
    }
    return d;
  }
}
