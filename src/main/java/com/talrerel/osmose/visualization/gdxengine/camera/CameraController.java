package com.talrerel.osmose.visualization.gdxengine.camera;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.AccessoryObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.input2.ObjectListener;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneManager;
import com.talrerel.osmose.visualization.gdxengine.layout.BoundingBox2;
import com.talrerel.osmose.visualization.gdxengine.layout.BoundingShape;
import com.talrerel.osmose.visualization.gdxengine.overlay.DimensionsOverlay;

import java.util.HashMap;
import java.util.Map;

/** Helper controller for the PerspectiveCamera. */
public final class CameraController implements Disposable, SceneManager.Listener, ObjectListener {
  
  /** Space between objects and room. */
  public static float margin = 5;
  
  /** The camera current position. */
  public final Vector3 position = new Vector3(0, 1650, 3300);
  
  /** The camera current target. */
  public final Vector3 target = new Vector3(0, 400, 0);
  
  /** The camera's up vector. */
  public final Vector3 up = new Vector3(0, 1, 0).nor();
  
  /** Camera current distance to target. */
  public float nearDistance = 800f, distance = 1000;
  /** Camera max distance to target. */
  float maxDistance = 50_000f;
  
  /** Bounding box of the focused scene. */
  private BoundingBox2 lastFocus;

  /** The associated PerspectiveCamera of the camera controller. */
  private PerspectiveCamera perspectiveCamera;
  /** The scene manager. */
  public SceneManager scene;
  /** The overlay that holds the dimensions of the room. */
  public DimensionsOverlay view;
  /** If collisions are activated, camera will avoid objects. */
  public boolean collisionEnabled;
  /** Focusing settings. */
  public CameraAnimator.CameraSettings orbit;
  
  public CameraController(final PerspectiveCamera pCamera, final SceneManager pScene) {
    perspectiveCamera = pCamera;
    scene = pScene;
    scene.listener = this;
    view = new DimensionsOverlay();
    setViewVisible(false);
    // Infinite settings until real orbit settings are assigned; focusOn multiplies the distance by
    // orbit.zoom, so these must be replaced before focusing.
    orbit =
        new CameraAnimator.CameraSettings(
            Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
  }
    
  /** Configures the visibility for the dimension overlay. */
  public final void setViewVisible(final boolean pIsVisible) {
    if (pIsVisible) {
      // Showing the overlay refocuses on all object bounds first so the dimensions match the view.
      focusOn(scene.computeObjectBounds());
      view.show();
    } else {
      view.hide();
    }
  }  
  
  /**
   * Gets the objects bounding box and cache it.
   * @return {@link #lastFocus}
   */
  public final BoundingBox2 getFocus() {
    // Cached after first use; focusOn replaces it, so it stays stale only until the next
    // successful focus.
    if (lastFocus == null) {
      lastFocus = scene.computeObjectBounds();
    }
    return lastFocus;
  }
    
  /** Prepares the camera to focus on the given bounds. */
  public final void focusOn(final BoundingBox2 pBounds) {
    // Invalid bounds leave target, position and cached focus unchanged; the overlay is still
    // refreshed below.
    if (pBounds.isValid()) {
      target.set(pBounds.getCenterX(), pBounds.getCenterY(), pBounds.getCenterZ());
      distance =
          fitDistance(pBounds.getDimensions(new Vector3()).len());
      // Distance comes from the bounds diagonal, then is scaled by orbit.zoom.
      distance *= orbit.zoom;
      // Offset starts along +Z, is pitched about X by orbit.pitch, then turned about Y by
      // orbit.distance, then set to the scaled length.
      final Vector3 direction =
          new Vector3(0, 0, 1)
              .rotate(Vector3.X, orbit.pitch)
              .rotate(Vector3.Y, orbit.distance)
              .nor()
              .scl(distance);
      direction.add(target.cpy());
      // Caps the camera at two thirds of 50000, about 33333, measured from the origin, not from
      // the target.
      maxDistance = 50_000 * 2f / 3f;
      
      if (direction.len() < maxDistance) {
        position.set(direction);
      } else {
        // Rescales the whole position vector to length maxDistance, which moves the camera off the
        // target line when the target is not at the origin.
        direction.scl(maxDistance / direction.len());
        position.set(direction);
      }
      
      // Copies the bounds so later changes to pBounds do not alter the cached focus.
      lastFocus = new BoundingBox2(pBounds);
    }
    
    if (view.getVisibility()) {
      view.updateDimensions(scene.computeBoundingBox());
    }
  }  
  
  /** Gets appropriated camera distance to have entire scene in view. */
  public final float fitDistance(final float pDistance) {
   
    // Half the vertical field of view in radians; 0.017453292 is pi over 180.
    final double tanHfovOver2 =
        Math.tan(perspectiveCamera.fieldOfView * 0.5f * 0.017453292f);
    final double aspectRatio =
        perspectiveCamera.viewportWidth / perspectiveCamera.viewportHeight;
    
    // Uses the narrower half-angle: with aspect below 1 the horizontal extent limits. Example: 60
    // degree fov, aspect 2 and diagonal 1000 give 0.5 * 1000 / tan 30 degrees, about 866.
    return (float) (0.5 * (pDistance / Math.min(tanHfovOver2, aspectRatio * tanHfovOver2)));
  }

  /** Updates camera distance and direction every time an object is added. */
  @Override
  public final void onObjectAdded(final BasicObj pObject) {
    if (scene != null) {
      // With only a room and no furniture the whole scene is framed; otherwise the room is
      // excluded.
      if (scene.furnitures.size == 0 && scene.hasRoom()) {
        focusOn(scene.computeObjectBounds());
      } else {
        focusOn(scene.computeNonRoomBounds());
      }
    }
  }
  
  /** Updates camera perspective every time the specified object has been changed. */
  @Override public final void onObjectRemoved(final BasicObj pObject) {
    if (scene != null) {
      focusOn(scene.computeNonRoomBounds());
    }
  }
  
  /** Updates camera perspective every time the property of a furniture has been changed. */
  @Override public final void onObjectUpdated(
      final BasicObj pObject,
      final String pProperty,
      final long pValue
  ) {
    if (scene != null) {
      focusOn(scene.computeNonRoomBounds());
    }
  }
  
  /** Updates camera perspective every time the scene has been changed. */
  @Override public final void onAccessoryChanged(final AccessoryObj pParentFurniture) {
    if (scene != null) {
      focusOn(scene.computeNonRoomBounds());
    }
  }
  
  /** Updates camera perspective every time a new scene has been loaded. */
  @Override public final void onStart() {
    focusOn(scene.computeNonRoomBounds());
  }
  
  /** Focuses the camera on the first furniture of the scene. */
  @Override public final void onFinish() {
    // Fails if the scene has no furniture.
    focusOn(scene.furnitures.first().getWorldBoundingBox());
  }
  
  /** Releases the references to related resources. */
  @Override public final void dispose() {
    // Clears the references; calling listener methods afterwards fails on the null scene or view.
    lastFocus = null;
    view = null;
    scene = null;
    perspectiveCamera = null;
  }
  
  /** Prevent camera from entering bounding boxes. */
  public final void avoidCollisions(
      final Vector3 CamPosition,
      final float CamDistance,
      final Vector3 CamPOV,
      final Vector3 CamTarget
  ) {
    if (collisionEnabled) {
      final Map<Furniture2, BoundingBox2> collidersMap = new HashMap<>();
      // Camera box is 500 units on each side around the position.
      final BoundingBox2 cameraSmallOBB =
          new BoundingBox2(CamPosition, Vector3.Z, new Vector3(500f, 500f, 500f));
      
      // Inner boxes from all furniture are merged in a map, so duplicate keys keep only the last
      // box.
      for (final Furniture2 f : this.scene.furnitures) {
        collidersMap.putAll(f.getInnerOBBs());
      }
      
      final Vector3 Vc = CamPosition.cpy().sub(CamTarget);
      
      for (final BoundingBox2 fObb : collidersMap.values()) {
        if (cameraSmallOBB.intersects((BoundingShape) fObb)) {
          // Pushes the position out by the negated penetration of each intersecting box in turn,
          // mutating CamPosition in place.
          CamPosition.add(cameraSmallOBB.getPenetration(fObb, Vc).scl(-1));
        }
      }
    } else if (CamDistance <= nearDistance) {
      
      // Without collisions, a camera nearer than nearDistance is pushed along CamPOV by the
      // shortfall; CamPOV itself is scaled in place.
      CamPosition.add(CamPOV.scl(nearDistance - CamDistance));
    }
  }
}
