/*
 * Builds a marker from three textured quads: a floor and a shadow lying flat, and a front plane
 * standing upright. The constructor queues the three default textures and blocks until they load.
 * buildPlanes creates the quads, using the caller's textures or those defaults, and makes the mesh
 * that fills model. It then attaches a "bounce" animation, so model stays unset until buildPlanes
 * has been called.
 */
package com.talrerel.osmose.visualization.gdxengine.render.finder;

import com.talrerel.osmose.visualization.gdxengine.input2.AssetManagerDisposer;

import com.talrerel.cache.surface.Surface;
import com.talrerel.cache.surface.TextureRegion2;
import com.talrerel.util.collections.InnerArray;
import com.talrerel.core.graphics.math.vector.vec2.Vector22;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.core.graphics.math.vector.vec4.ColorConstants;
import com.talrerel.scene.model.Shape;
import com.talrerel.engine.core.graphics.model.data.AnimationData;
import com.talrerel.engine.plugin.EnginePlugInManager;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.SceneRenderer.SceneEntry;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.models.CachedRenderable3D;

/**
 * A Renderable instance that displays a map marker-like entity. The Renderable's Model is not
 * material-textured, but instead uses textured shapes (Shape.TexturedShape).
 */
public final class ViewFinderPointer3D extends CachedRenderable3D {
  private ViewFinderPointer3D() {
    // These are the fallback textures read in buildPlanes, and loading them here means the get
    // calls there find them already present.
    AssetManagerDisposer.primaryAssets.load("3d/finder/pointer-01-cible.png", Surface.class);
    AssetManagerDisposer.primaryAssets.load("3d/finder/pointer-01-ombre.png", Surface.class);
    AssetManagerDisposer.primaryAssets.load("3d/finder/pointer-01-main.png", Surface.class);
    AssetManagerDisposer.primaryAssets.finishLoading();
  }

  /**
   * Builds the floor, shadow and front planes, falling back to the default pointer textures when
   * a texture is null, then starts the bounce animation.
   */
  public final void buildPlanes(final Surface target, final Surface main) {
    final Shape.TexturedShape floor = new Shape.TexturedShape();
    floor.label = "plane_floor";
    floor.rotation.multiply(ColorConstants.IDENTITY);
    floor.normal.setFrom(Vector32.UNIT_Y);
    // The floor is a 1000 by 1000 square on y = 0, centred on the origin.
    floor.corners[0] = new Vector32(-500.0f, 0.0f, -500.0f);
    floor.corners[1] = new Vector32(-500.0f, 0.0f, 500.0f);
    floor.corners[2] = new Vector32(500.0f, 0.0f, 500.0f);
    floor.corners[3] = new Vector32(500.0f, 0.0f, -500.0f);
    if (null != target) {
      floor.region = new TextureRegion2(target);
    } else {
      floor.region = new TextureRegion2((Surface) AssetManagerDisposer.primaryAssets.get("3d/finder/pointer-01-cible.png"));
    }

    Vector22 bottomRight = floor.region.bottomRight;
    Vector22 topLeft = floor.region.topLeft;

    // UVs of the four vertices, taken from the region's corners.
    floor.texCoords[0] = new Vector22(topLeft.x, bottomRight.y);
    floor.texCoords[1] = new Vector22(bottomRight.x, bottomRight.y);
    floor.texCoords[2] = new Vector22(bottomRight.x, topLeft.y);
    floor.texCoords[3] = new Vector22(topLeft.x, topLeft.y);

    final Shape.TexturedShape shadow = new Shape.TexturedShape();
    shadow.label = "plane_shadow";
    shadow.rotation.multiply(ColorConstants.IDENTITY);
    // The shadow is drawn at 0.6 alpha, so the floor shows through it.
    shadow.alpha = 0.6f;
    shadow.normal.setFrom(Vector32.UNIT_Y);
    // The shadow has the floor's footprint but sits at y = 1, one unit above the floor rather than
    // in the same plane.
    shadow.corners[0] = new Vector32(-500.0f, 1.0f, -500.0f);
    shadow.corners[1] = new Vector32(-500.0f, 1.0f, 500.0f);
    shadow.corners[2] = new Vector32(500.0f, 1.0f, 500.0f);
    shadow.corners[3] = new Vector32(500.0f, 1.0f, -500.0f);
    // The shadow takes no caller texture and always uses the default shadow image.
    shadow.region =
        new TextureRegion2((Surface) AssetManagerDisposer.primaryAssets.get("3d/finder/pointer-01-ombre.png"));

    bottomRight = shadow.region.bottomRight;
    topLeft = shadow.region.topLeft;

    shadow.texCoords[0] = new Vector22(topLeft.x, bottomRight.y);
    shadow.texCoords[1] = new Vector22(bottomRight.x, bottomRight.y);
    shadow.texCoords[2] = new Vector22(bottomRight.x, topLeft.y);
    shadow.texCoords[3] = new Vector22(topLeft.x, topLeft.y);

    final Shape.TexturedShape front = new Shape.TexturedShape();
    front.label = "plane_front";
    front.rotation.multiply(ColorConstants.IDENTITY);
    front.normal.setFrom(Vector32.UNIT_Y);
    // The front plane stands in z = 0, 1000 units wide (x from -500 to 500) and 1000 tall (y from
    // 0 to 1000).
    front.corners[0] = new Vector32(-500.0f, 0.0f, 0.0f);
    front.corners[1] = new Vector32(500.0f, 0.0f, 0.0f);
    front.corners[2] = new Vector32(500.0f, 1000.0f, 0.0f);
    front.corners[3] = new Vector32(-500.0f, 1000.0f, 0.0f);

    if (null != main) {
      front.region = new TextureRegion2(main);
    } else {
      front.region =
          new TextureRegion2((Surface) AssetManagerDisposer.primaryAssets.get("3d/finder/pointer-01-main.png"));
    }

    bottomRight = front.region.bottomRight;
    topLeft = front.region.topLeft;
    front.texCoords[0] = new Vector22(topLeft.x, bottomRight.y);
    front.texCoords[1] = new Vector22(bottomRight.x, bottomRight.y);
    front.texCoords[2] = new Vector22(bottomRight.x, topLeft.y);
    front.texCoords[3] = new Vector22(topLeft.x, topLeft.y);

    // The labels given to these planes are the node names the bounce tracks below refer to.
    final InnerArray<Shape> planes = new InnerArray<>();
    planes.add(floor);
    planes.add(shadow);
    planes.add(front);
    // The mesh factory builds the model from the three planes, and the result of settings()
    // replaces model.
    model =
        EnginePlugInManager.getDefault()
            .getMeshFactory()
            .createFromLines("internal_ViewFinderPointer", planes)
            .settings();
    // Bounce animation.
    final AnimationData bounce = new AnimationData();
    bounce.name = "bounce";
    final AnimationData.NodeTrack frontT = new AnimationData.NodeTrack();
    frontT.nodeName = "plane_front";
    frontT.translations = new InnerArray<>();
    frontT.translations.add(
        new AnimationData.Keyframe(
            0.00f, // start
            new Vector32()));
    // The front rises to 200 units on Y by 0.75 and drops back to rest at 1.0, so it climbs for
    // three quarters of the cycle and falls in the last quarter.
    frontT.translations.add(
        new AnimationData.Keyframe(
            0.75f, // top of the bounce
            Vector32.UNIT_Y.copy().scaleInPlace(200.0f)));
    frontT.translations.add(
        new AnimationData.Keyframe(
            1.00f, // restore idle
            new Vector32()));

    final AnimationData.NodeTrack floorT = new AnimationData.NodeTrack();
    floorT.nodeName = "plane_floor";
    floorT.scalings = new InnerArray<>();
    // 0.7 of initial scale.
    floorT.scalings.add(new AnimationData.Keyframe(0.00f, new Vector32(0.7f)));
    // The floor grows from 0.7 to full size as the front reaches the top, then shrinks back.
    floorT.scalings.add(new AnimationData.Keyframe(0.75f, new Vector32(1.0f)));
    floorT.scalings.add(new AnimationData.Keyframe(1.00f, new Vector32(0.7f)));

    final AnimationData.NodeTrack shadowT = new AnimationData.NodeTrack();
    shadowT.nodeName = "plane_shadow";
    shadowT.scalings = new InnerArray<>();
    // 1.3 of initial scale.
    shadowT.scalings.add(new AnimationData.Keyframe(0.00f, new Vector32(1.3f)));
    // The shadow shrinks from 1.3 to full size at the top of the bounce and grows back after it.
    shadowT.scalings.add(new AnimationData.Keyframe(0.75f, new Vector32(1.0f)));
    shadowT.scalings.add(new AnimationData.Keyframe(1.00f, new Vector32(1.3f)));

    bounce.tracks.add(frontT);
    bounce.tracks.add(shadowT);
    // As in the clock, the animation is handed to a session and then loaded by its name, "bounce".
    model.createSession().handle(bounce);
    model.createSession().load(bounce.name);
  }
  // <editor-fold defaultstate="collapsed" desc="factory method and key.">

  private static SceneEntry create() {
    return new ViewFinderPointer3D();
  }

  public static final long viewFinderPointerKey =
      registerFlag("ViewFinderPointer3D", ViewFinderPointer3D::create);

  // </editor-fold>
}
