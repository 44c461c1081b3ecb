package com.talrerel.engine.plugin.pipeline;

import com.badlogic.gdx.math.collision.Ray;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;

/**
 * A plug-in camera. The plug-in hands out the orthographic and perspective variants below.
 */
public interface Camera2 {
  /**
   * Turns the camera towards the world origin without moving it.
   */
  void lookAtOrigin ();

  /**
   * Sets the camera up vector to the given 3D {@link Vector32}, normalised.
   *
   * @param up {@link Vector32} the new up vector
   */
  void setUpVector (final Vector32 up);

  /**
   * @param worldCoordinates {@link Vector32} the world coordinates
   *
   * @return {@link Vector32} a new {@link Vector32} with the 2D coordinates of the
   *         given 3D position
   */
  Vector32 project (final Vector32 worldCoordinates);

  /**
   * @param worldX {@link float} the x world coordinate
   * @param worldY {@link float} the y world coordinate
   * @param worldZ {@link float} the z world coordinate
   *
   * @return {@link Vector32} a new {@link Vector32} with the 2D coordinates of the
   *         given 3D position
   */
  Vector32 project (final float worldX, final float worldY, final float worldZ);

  /**
   * @return the current camera direction {@link Vector32}
   */
  Vector32 getDirection ();

  /**
   * @return the current camera position {@link Vector32}
   */
  Vector32 getPosition ();

  /**
   * @return the current camera up {@link Vector32}
   */
  Vector32 getUp ();

  /**
   * @return the current camera viewport height
   */
  float getViewportHeight ();

  /**
   * Sets the camera viewport height to given {@link float} value.
   *
   * @param height the new camera viewport height
   */
  void setViewportHeight (final float height);

  /**
   * @return the current camera viewport width
   */
  float getViewportWidth ();

  /**
   * Set the current camera viewport width.
   *
   * @param width {@link float} the new camera viewport width.
   */
  void setViewportWidth (final float width);

  /**
   * Update the current camera set values.
   */
  void update ();

  /**
   * Sets the camera direction to the given {@link float} vector, normalised.
   *
   * @param x {@link float} the x component of the direction
   * @param y {@link float} the y component of the direction
   * @param z {@link float} the z component of the direction
   */
  void setDirection (final float x, final float y, final float z);

  /**
   * Sets the camera direction to the given vector, normalised.
   *
   * @param direction {@link Vector32}
   */
  void setDirection (final Vector32 direction);

  /**
   * Translates the camera in the x and y plane.
   *
   * @param dx Added to the x coordinate.
   * @param dy Added to the y coordinate.
   */
  void translate (float dx, float dy);

  /**
   * Rotates the camera's direction and up vector about the given axis.
   *
   * @param axis The axis.
   * @param angle The angle.
   */
  void rotate (Vector32 axis, float angle);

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
   * Sets the position in world coordinates.
   *
   * @param position {@link Vector32}.
   */
  void setPosition (Vector32 position);

  /**
   * The perspective version of this camera.
   */
  interface PerspectiveCamera2 extends Camera2 {
    /**
     * Sets the distance of the far clipping plane.
     *
     * @param far the far plane's distance
     */
    void setFar(float far);

    /**
     * Sets the distance of the near clipping plane.
     *
     * @param near the near plane's distance
     */
    void setNear(float near);

    /**
     * Sets the field of view, in degrees.
     *
     * @param fieldOfView the field of view
     */
    void setFieldOfView(float fieldOfView);

    /**
     * @return the field of view, in degrees.
     */
    float getFieldOfView ();

    /**
     * @return the near plane's distance
     */
    float getNear();

    /**
     * @return the far plane's distance
     */
    float getFar();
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
