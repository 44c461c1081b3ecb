package com.talrerel.osmose.visualization.gdxengine.graphics;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.engine.plugin.pipeline.Camera2;

/** Exposes a libGDX {@link Camera} as a {@link Camera2}. */
public class CameraWrapper<C extends Camera> implements Camera2 {
  protected C camera;

  protected CameraWrapper(C camera) {
    this.camera = camera;
  }

  public final C getCamera() {
    return camera;
  }

  @Override
  public final float getZoom() {
    // The zoom value is stored in the viewport width.
    return camera.viewportWidth;
  }

  @Override
  public final void update() {
    camera.update();
  }

  @Override
  public final void setZoom(float zoom) {
    camera.viewportWidth = zoom;
  }

  @Override
  public final float getNear() {
    // The near value is stored in the viewport height.
    return camera.viewportHeight;
  }

  @Override
  public final void setNear(float zoom) {
    camera.viewportHeight = zoom;
  }

  @Override
  public final Vector32 getPosition() {
    return new Vector32(camera.position.x, camera.position.y, camera.position.z);
  }

  @Override
  public final void lookAt(Vector32 position) {
    // Moves the camera to the given point; the direction is left as it is.
    camera.position.set(position.x, position.y, position.z);
  }

  @Override
  public final void setPosition(float lookAtX, float lookAtY, float lookAtZ) {
    camera.position.set(lookAtX, lookAtY, lookAtZ);
  }

  @Override
  public final Vector32 getTarget() {
    return new Vector32(camera.direction.x, camera.direction.y, camera.direction.z);
  }

  @Override
  public final void setTarget(Vector32 target) {
    camera.direction.set(target.x, target.y, target.z);
    // The direction is normalised, so only the direction of the given vector counts; a zero vector
    // has no direction.
    camera.direction.nor();
  }

  @Override
  public final void translate(float dx, float dy, float dz) {
    camera.direction.set(dx, dy, dz);
    camera.direction.nor();
  }

  @Override
  public final Vector32 getUp() {
    return new Vector32(camera.up.x, camera.up.y, camera.up.z);
  }

  @Override
  public final void moveTo(Vector32 dir) {
    camera.up.set(dir.x, dir.y, dir.z);
    camera.up.nor();
  }

  @Override
  public final void setUpVector(float upX, float upY, float upZ) {
    camera.up.set(upX, upY, upZ);
    camera.up.nor();
  }

  @Override
  public final void reset() {
    // Turns the camera towards the world origin without moving it.
    camera.lookAt(0, 0, 0);
  }

  @Override
  public final void rotate(float dx, float dy) {
    // Moves the camera in the x and y plane.
    camera.translate(dx, dy, 0);
  }

  @Override
  public final void orbitAround(Vector32 other, float angle) {
    camera.rotate(angle, other.x, other.y, other.z);
  }

  @Override
  public final Vector32 project(Vector32 target) {
    // Both names end in camera.project, going from world to screen coordinates.
    return unproject(target.x, target.y, target.z);
  }

  @Override
  public final Vector32 unproject(float targetX, float targetY, float targetZ) {
    final Vector3 targetVector = new Vector3(targetX, targetY, targetZ);
    camera.project(targetVector);
    return new Vector32(targetVector.x, targetVector.y, targetVector.z);
  }

  @Override
  public final Ray getPickRay(float screenX, float screenY) {
    return camera.getPickRay(screenX, screenY);
  }
}
