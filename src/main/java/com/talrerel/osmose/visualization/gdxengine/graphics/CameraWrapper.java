/*
 * Adapts a libGDX camera to the Camera2 interface, reading and writing the wrapped camera's fields
 * directly. Getters return fresh Vector32 copies, so changing a returned vector never moves the
 * camera, and setters copy components in. Field changes reach the camera's matrices only after
 * update() runs the camera's own update.
 */
package com.talrerel.osmose.visualization.gdxengine.graphics;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.engine.plugin.pipeline.Camera2;

/** Exposes a libGDX {@link Camera} as a {@link Camera2}. */
public class CameraWrapper<C extends Camera> implements Camera2 {
  protected C camera;

  /**
   * Protected, so instances come only from subclasses that supply the concrete camera.
   */
  protected CameraWrapper(C camera) {
    this.camera = camera;
  }

  public final C getCamera() {
    return camera;
  }

  @Override
  public final float getViewportWidth() {
    return camera.viewportWidth;
  }

  @Override
  public final void update() {
    camera.update();
  }

  @Override
  public final void setViewportWidth(float width) {
    camera.viewportWidth = width;
  }

  @Override
  public final float getViewportHeight() {
    return camera.viewportHeight;
  }

  @Override
  public final void setViewportHeight(float height) {
    camera.viewportHeight = height;
  }

  @Override
  public final Vector32 getPosition() {
    return new Vector32(camera.position.x, camera.position.y, camera.position.z);
  }

  @Override
  public final void setPosition(Vector32 position) {
    camera.position.set(position.x, position.y, position.z);
  }

  @Override
  public final void setPosition(float x, float y, float z) {
    camera.position.set(x, y, z);
  }

  @Override
  public final Vector32 getDirection() {
    return new Vector32(camera.direction.x, camera.direction.y, camera.direction.z);
  }

  @Override
  public final void setDirection(Vector32 direction) {
    // Direction is normalized after it is set, so (0, 0, 5) is stored as (0, 0, 1); the up vector
    // setters below do the same.
    camera.direction.set(direction.x, direction.y, direction.z);
    camera.direction.nor();
  }

  @Override
  public final void setDirection(float x, float y, float z) {
    camera.direction.set(x, y, z);
    camera.direction.nor();
  }

  @Override
  public final Vector32 getUp() {
    return new Vector32(camera.up.x, camera.up.y, camera.up.z);
  }

  @Override
  public final void setUpVector(Vector32 up) {
    camera.up.set(up.x, up.y, up.z);
    camera.up.nor();
  }

  @Override
  public final void setUpVector(float upX, float upY, float upZ) {
    camera.up.set(upX, upY, upZ);
    camera.up.nor();
  }

  @Override
  public final void lookAtOrigin() {
    camera.lookAt(0, 0, 0);
  }

  @Override
  public final void translate(float dx, float dy) {
    // Moves the camera position along world x and y only; z stays unchanged.
    camera.translate(dx, dy, 0);
  }

  @Override
  public final void rotate(Vector32 axis, float angle) {
    // Camera2 passes the axis and then the angle, while libGDX takes the angle first, so the
    // arguments are reordered.
    camera.rotate(angle, axis.x, axis.y, axis.z);
  }

  @Override
  public final Vector32 project(Vector32 worldCoordinates) {
    return project(worldCoordinates.x, worldCoordinates.y, worldCoordinates.z);
  }

  @Override
  public final Vector32 project(float worldX, float worldY, float worldZ) {
    final Vector3 targetVector = new Vector3(worldX, worldY, worldZ);
    // libGDX projects the temporary vector in place to screen coordinates over the full screen
    // size, and the result is copied into a new Vector32.
    camera.project(targetVector);
    return new Vector32(targetVector.x, targetVector.y, targetVector.z);
  }

  @Override
  public final Ray getPickRay(float screenX, float screenY) {
    // libGDX returns the camera's own Ray object, so its contents change on the next call.
    return camera.getPickRay(screenX, screenY);
  }
}
