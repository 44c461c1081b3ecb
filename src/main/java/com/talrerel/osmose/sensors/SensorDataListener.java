/*
 * Callback receiving one three-axis sample tagged with its sensor type.
 */
package com.talrerel.osmose.sensors;

public interface SensorDataListener {
  void onSensorData(final SensorType type, float v1, float v2, float v3);

  enum SensorType {
    ACCELEROMETER,
    GRAVITY,
    GYROSCOPE
  }
}
