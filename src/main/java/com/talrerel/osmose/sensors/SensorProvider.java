package com.talrerel.osmose.sensors;

import com.talrerel.osmose.sensors.SensorDataListener.SensorType;

import org.ejml.simple.SimpleMatrix;

import java.util.Set;

/**
 * Source of sensor readings plus the conversion of a reading into display-aligned coordinates.
 */
public interface SensorProvider {
  /** Enables listening to supplied sensors. */
  void start();

  /** Unregisters all sensor listeners. */
  void stop();

  /**
   * Sensor types actually listened to, which may differ from those requested.
   */
  Set<SensorType> getSensorTypes();

  /** Matrix representing the sensor value. */
  SimpleMatrix toDeviceMatrix(float v1, float v2, float v3);
}
