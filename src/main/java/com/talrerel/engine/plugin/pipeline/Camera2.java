package com.talrerel.engine.plugin.pipeline;

import com.badlogic.gdx.math.collision.Ray;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;

/**
 * A plug-in camera. The plug-in hands out the orthographic and perspective variants below.
 */
public interface Camera2 {
  /**
   * Resets the camera to a default state, depending on the plug-in used.
   */
  void reset ();

  /**
   * Sets the camera position to the given 3D {@link Vector32}
   *
   * @param position {@link Vector32} the new default scene position
   */
  void moveTo (final Vector32 position);

  /**
   * @param worldCoordinates {@link Vector32} the world coordinates
   *
   * @return {@link Vector32} a new {@link Vector32} with the 2D coordinates of the
   *         given 3D position
   */
  Vector32 project (final Vector32 worldCoordinates);

  /**
   * @param windowX {@link float} the x viewport coordinate
   * @param windowY {@link float} the y viewport coordinate
   * @param depth   {@link float} the depth
   *
   * @return {@link Vector32} the world coordinates from the given {@link float} x, y
   *         and depth
   */
  Vector32 unproject (final float windowX, final float windowY, final float depth);

  /**
   * @return the current camera target {@link Vector32}
   */
  Vector32 getTarget ();

  /**
   * @return the current camera position {@link Vector32}
   */
  Vector32 getPosition ();

  /**
   * @return the current camera up {@link Vector32}
   */
  Vector32 getUp ();

  /**
   * @return the current camera near
   */
  float getNear ();

  /**
   * Sets the camera near to given {@link float} value.
   *
   * @param near the new camera near
   */
  void setNear (final float near);

  /**
   * @return the current camera zoom
   */
  float getZoom ();

  /**
   * Set the current camera zoom.
   *
   * @param zoom {@link float} the new camera zoom.
   */
  void setZoom (final float zoom);

  /**
   * Update the current camera set values.
   */
  void update ();

  /**
   * Translate the camera about the given translation {@link float}.
   *
   * @param xAdd {@link float} added to the current x coordinate
   * @param yAdd {@link float} added to the current y coordinate
   * @param zAdd {@link float} added to the current z coordinate
   */
  void translate (final float xAdd, final float yAdd, final float zAdd);

  /**
   * Sets the target position in world coordinates.
   *
   * @param position {@link Vector32}
   */
  void setTarget (final Vector32 position);

  /**
   * Rotates the camera.
   *
   * @param x Angle around x coordinate.
   * @param y Angle around y coordinate.
   */
  void rotate (float x, float y);

  /**
   * Orbits the camera around the given point.
   *
   * @param angle The angle.
   */
  void orbitAround (Vector32 around, float angle);

  /**
   * Sets the up vector.
   *
   * @param x X vector.
   * @param y Y vector.
   * @param z Z vector.
   */
  void setUpVector (float x, float y, float z);

  /**
   * Sets the position in world coordinates.
   *
   * @param x X position.
   * @param y Y position.
   * @param z Z position.
   */
  void setPosition (float x, float y, float z);

  /**
   * @param screenX Point X on screen.
   * @param screenY Point Y on screen.
   *
   * @return The picking ray for the specified X and Y screen-coordinates
   */
  Ray getPickRay (float screenX, float screenY);

  /**
   * Look at the target position in world coordinates.
   *
   * @param position {@link Vector32}.
   */
  void lookAt (Vector32 position);

  /**
   * The perspective version of this camera.
   */
  interface PerspectiveCamera2 extends Camera2 {
    /**
     * Sets the yaw around the up axis.
     *
     * @param yaw float Yaw (see: https://en.wikipedia.org/wiki/Aircraft_principal_axes)
     */
    void setYaw(float yaw);

    /**
     * Sets the pitch around the right axis.
     *
     * @param pitch float Pitch (see: https://en.wikipedia.org/wiki/Aircraft_principal_axes)
     */
    void setPitch(float pitch);

    /**
     * Sets the preferred distance to the reference point.
     *
     * @param distance the distance
     */
    void setDistance(float distance);

    /**
     * @return the preferred distance to the reference point.
     */
    float getDistance ();

    /**
     * @return float Pitch (see: https://en.wikipedia.org/wiki/Aircraft_principal_axes)
     */
    float getPitch();

    /**
     * @return float Yaw (see: https://en.wikipedia.org/wiki/Aircraft_principal_axes)
     */
    float getYaw();
  }

  /**
   * The orthographic version of this camera.
   */
  interface OrthographicCamera2 extends Camera2 {
    /**
     * Sets the viewport size to the given width and height.
     */
    void setViewportSize(final float width, final float height);

    /**
     * Updates the camera viewport size.
     */
    void updateViewport ();
  }
}
