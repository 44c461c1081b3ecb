/*
 * Builds one of three view-finder markers as a non-selectable child entry of a 3D scene object
 * and, for the moving-pointer kind, keeps it on the ground plane where the camera looks. The
 * constructor picks the child by ViewFinderConfig.type and loads its assets; for the pointer it
 * also loads the start and end surfaces before building the pointer's planes. Each update call
 * then recomputes the pointer's position and heading from the camera and hands on to the
 * superclass update.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.cache.surface.Surface;
import com.talrerel.engine.plugin.pipeline.Camera2.PerspectiveCamera2;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.osmose.visualization.gdxengine.input2.AssetManagerDisposer;
import com.talrerel.osmose.visualization.gdxengine.input2.CameraController;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.render.finder.ViewFinderClock3D;
import com.talrerel.osmose.visualization.gdxengine.render.finder.ViewFinderPointer3D;
import com.talrerel.osmose.visualization.gdxengine.render.finder.ViewFinderSquare3D;

/** View finder object displayed in the 3D scene */
public final class ViewFinder extends ClickableObj {
  private final PerspectiveCamera2 camera;
  private ViewFinderType type;

  public ViewFinder(final ViewFinderConfig config, PerspectiveCamera2 camera) {
    super();
    setName("viewFinder");
    this.camera = camera;
    setSelectable(false);

    // A missing type is written back into the caller's config as the clock kind, so the same
    // config object reports the clock type afterwards.
    if (config.type == null) {
      config.type = ViewFinderType.VIEW_FINDER_CLOCK;
    }
    this.type = config.type;

    ViewFinderClock3D clockObj;
    ViewFinderSquare3D squareObj;
    ViewFinderPointer3D pointerObj;

    Surface startSurface = null;
    Surface endSurface = null;

    switch (type) {
    case VIEW_FINDER_CLOCK:
      clockObj = RenderSettings.<ViewFinderClock3D>createSceneEntry(
          ViewFinderClock3D.viewFinderClockKey);
      clockObj.loadAssets();

      add(clockObj);
      // The clock child is scaled by 0.33. The clock and square kinds are both turned -90 degrees
      // about Y and start disabled; only the pointer kind starts enabled.
      setScale(0.33f, false);

      setRotation(Vector3.Y, -90.0f, false);

      this.enabled = false;
      break;

    case VIEW_FINDER_SQUARE:
      squareObj = RenderSettings.<ViewFinderSquare3D>createSceneEntry(
          ViewFinderSquare3D.viewFinderSquareKey);
      squareObj.loadAssets();

      add(squareObj);

      setRotation(Vector3.Y, -90.0f, false);

      this.enabled = false;
      break;

    case VIEW_FINDER_MOVING_POINTER:
      // Retrieve surface from AssetManager
      pointerObj = RenderSettings.<ViewFinderPointer3D>createSceneEntry(
          ViewFinderPointer3D.viewFinderPointerKey);

      // Each non-null key is loaded and fetched right after finishLoading; a null key leaves that
      // surface null when buildPlanes runs, which takes the end surface first.
      if (config.startKey != null) {
        AssetManagerDisposer.primaryAssets.load(config.startKey, Surface.class);
        AssetManagerDisposer.primaryAssets.finishLoading();
        startSurface = AssetManagerDisposer.primaryAssets.get(config.startKey);
      }

      if (config.endKey != null) {
        AssetManagerDisposer.primaryAssets.load(config.endKey, Surface.class);
        AssetManagerDisposer.primaryAssets.finishLoading();
        endSurface = AssetManagerDisposer.primaryAssets.get(config.endKey);
      }

      pointerObj.buildPlanes(endSurface, startSurface);
      add(pointerObj);

      this.enabled = true;
      break;

    default:
      break;
    }
  }

  @Override
  public final void update(final CameraController controller) {
    // Visibility only gates the pointer tracking; the superclass update below runs on every call,
    // visible or not.
    if (isVisible) {
      if (type == ViewFinderType.VIEW_FINDER_MOVING_POINTER) {
        // build a ray from the camera
        final Vector32 cursorVec = camera.getPosition();
        // The segment runs from the camera along its view direction for a length equal to the
        // camera's distance from the origin. Example: a camera at (0,10,10) looking along
        // (0,-0.8,-0.6) is about 14.14 from the origin and reaches y = 0 after 12.5 units, at
        // (0,0,2.5).
        final Vector32 cursorDir = cursorVec.copy()
            .add(camera.getDirection().scaleInPlace(cursorVec.length()));

        final Vector3 delta1 = new Vector3(cursorVec.x,
            cursorVec.y, cursorVec.z);
        final Vector3 delta2 = new Vector3(cursorDir.x,
            cursorDir.y, cursorDir.z);

        // intersect ray and plane and get position

        final Plane xzPlane = new Plane(Vector3.Y, Vector3.Zero);
        final Vector3 intersection = new Vector3();

        // For a shallow view the segment can stop above the plane; no intersection is found and
        // the finder keeps its previous position.
        final boolean result = Intersector.intersectSegmentPlane(delta1, delta2,
            xzPlane, intersection);
        if (result) {
          setPosition(intersection.x, intersection.y, intersection.z, false);
        }

        // rotate with camera rotation
        final Vector32 camRot = camera.getDirection();
        // The heading is the view direction flattened onto the ground and reversed in x and z; in
        // the example above (0,-0.8,-0.6) becomes (0,0,1) after normalizing.
        final Vector32 camDir = camRot
            .setXYZ(camRot.x * -1.0f, camRot.y * 0.0f, camRot.z * -1.0f).normalize();

        final Vector3 diff = new Vector3(camDir.x, camDir.y, camDir.z);

        setRotation(Vector3.Z.cpy(), diff, false);
      }
    }

    super.update(controller);
  }

  /** Enumeration of view finder configurations */
  public static enum ViewFinderType {
    VIEW_FINDER_CLOCK, VIEW_FINDER_SQUARE, VIEW_FINDER_MOVING_POINTER
  };

  /** A config for {@link ViewFinder} */
  public static final class ViewFinderConfig {
    public ViewFinderType type;
    /**
     * startKey and endKey are Surface asset keys and are only read for the moving-pointer kind.
     */
    public String startKey;
    public String endKey;

    public ViewFinderConfig() {
    }

    public ViewFinderConfig(ViewFinderType type) {
      this.type = type;
    }
  }
}
