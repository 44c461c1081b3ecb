/*
 * Bridges one Android sensor to a SensorDataListener. Each event's Android sensor type is mapped
 * to a SensorType and the first three values are forwarded; other types and events arriving with
 * no listener set are dropped. The fields are package-visible so AndroidSensorProvider can
 * register, unregister and swap the listener.
 */
package com.talrerel.osmose.sensors;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.talrerel.osmose.sensors.SensorDataListener.SensorType;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("MissingJavadocMethod")
final class SensorListener implements SensorEventListener {
  final SensorManager sensorManager;
  final List<Sensor>  sensors = new ArrayList<Sensor>();;
  /** Receives the sensor values; null while detached. */
  SensorDataListener  listener;

  SensorListener(final SensorManager sensorManager, final int sensorId) {
    this.sensorManager = sensorManager;
    // The list holds exactly the single default sensor for the given Android type.
    sensors.add(sensorManager.getDefaultSensor(sensorId));
  }

  @Override
  public final void onAccuracyChanged(final Sensor sensor, final int i) {}

  @Override
  public final void onSensorChanged(final SensorEvent sensorEvent) {
    System.nanoTime();
    // notify the listener
    if (listener != null) {
      SensorType sensorType = null;
      switch (sensorEvent.sensor.getType()) {
        case Sensor.TYPE_ACCELEROMETER:
          sensorType = SensorType.ACCELEROMETER;
          break;
        case Sensor.TYPE_GRAVITY:
          sensorType = SensorType.GRAVITY;
          break;
        case Sensor.TYPE_GYROSCOPE:
          sensorType = SensorType.GYROSCOPE;
          break;
        default:
          break;
      }
      // Only the three mapped types reach the listener; any other sensor type leaves sensorType
      // null.
      if (sensorType != null) {
        listener.onSensorData(sensorType,
            sensorEvent.values[0],
            sensorEvent.values[1],
            sensorEvent.values[2]);
      }

    }
  }
}
