/*
 * Receives sensor samples and keeps the latest gravity and gyroscope vectors, negated and rotated
 * into display coordinates by the provider. attach first stops any previous provider, then builds
 * a new one through the factory with this object as its listener and starts it; detach stops and
 * forgets it. Accelerometer samples pass through a low-pass filter before becoming gravity, while
 * gravity-sensor samples replace it directly.
 */
package com.talrerel.osmose.sensors;

import com.badlogic.gdx.math.Vector3;

import org.ejml.simple.SimpleMatrix;

/**
 * Abstracts sensor events. Will use a default value if a sensor isn't available on
 * the device.
 */
public final class MotionSensors implements SensorDataListener {

  private final Vector3 smoothedAccel = new Vector3();
  /**
   * Public and read directly by BaseTracker; each event replaces the matrix object rather than
   * changing it in place.
   */
  public SimpleMatrix gravity = new SimpleMatrix(3, 1);
  private SensorProvider provider;
  private SimpleMatrix gyroscope = new SimpleMatrix(3, 1);

  public MotionSensors() {

  }

  /** Link this instance to the provided sensor manager. */
  public final void attach(final ProviderFactory<SensorDataListener, ? extends SensorProvider> factory) {
    // Detaching first keeps two providers from feeding this listener at once.
    detach();
    provider = factory.create(this);
    provider.start();
  }

  /** Detach from our sensor manager. */
  public final void detach() {

    if (provider != null) {
      provider.stop();
      provider = null;
    }
  }

  @Override
  public final void onSensorData(final SensorType type, float x, float y, float z) {
    switch (type) {
      // Low-pass step: each component keeps 80% of its previous value and adds about 20% of the
      // new sample. Example: starting at 0 with a constant 9.81, it goes 1.962, then 3.532, and
      // converges on 9.81.
      case ACCELEROMETER:
        // Isolate the force of gravity with the low-pass filter.

        smoothedAccel.x = smoothedAccel.x * 0.8f + 0.19999999f * x;
        smoothedAccel.y = smoothedAccel.y * 0.8f + 0.19999999f * y;
        smoothedAccel.z = smoothedAccel.z * 0.8f + 0.19999999f * z;

        // The provider is used without a null check, so samples are expected only while attached.
        gravity = provider.toDeviceMatrix(-smoothedAccel.x, -smoothedAccel.y, -smoothedAccel.z);

        break;
      case GYROSCOPE:
        gyroscope = provider.toDeviceMatrix(-x, -y, -z);
        break;
      case GRAVITY:
        gravity = provider.toDeviceMatrix(-x, -y, -z);
        break;
      default:
        throw new IllegalArgumentException("Unsuported sensor type : " + type);
    }
  }

  /**
   * Also true when only the accelerometer is enabled, since gravity is then derived from it; needs
   * an attached provider.
   */
  public final boolean hasGravity() {
    return provider.getSensorTypes().contains(SensorType.GRAVITY) || provider.getSensorTypes()
        .contains(SensorType.ACCELEROMETER);
  }

  public final SimpleMatrix getGravity() {
    return gravity;
  }

  public final boolean hasGyroscope() {
    return provider.getSensorTypes().contains(SensorType.GYROSCOPE);
  }

  public final SimpleMatrix getGyroscope() {
    return gyroscope;
  }

  public interface ProviderFactory<F, T> {
    T create(F f);
  }
}
