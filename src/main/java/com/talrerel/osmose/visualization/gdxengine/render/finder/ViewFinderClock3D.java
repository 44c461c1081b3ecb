/*
 * Provides a clock model whose setup is split in two: the constructor does nothing, and model
 * stays unset until loadAssets runs. loadAssets queues six textures and one model file, blocks
 * until they are loaded, and takes the model from the asset store. It then builds a "rotate"
 * animation that turns five named nodes about the Y axis and hands it to the model's session. The
 * private create method and registerFlag tie the class to a static key.
 */
package com.talrerel.osmose.visualization.gdxengine.render.finder;

import com.talrerel.osmose.visualization.gdxengine.input2.AssetManagerDisposer;

import com.talrerel.cache.session.Session2;
import com.talrerel.cache.surface.Surface;
import com.talrerel.util.collections.InnerArray;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.core.graphics.math.vector.vec4.Quaternion2;
import com.talrerel.engine.core.graphics.model.data.AnimationData;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.SceneRenderer.SceneEntry;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.models.CachedRenderable3D;

public final class ViewFinderClock3D extends CachedRenderable3D {
  private ViewFinderClock3D() {
    // nothing to do.
  }

  public final void loadAssets() {
    // The same path is used to queue the model and to fetch it, so the two calls always agree.
    final String PRIMARY_MODEL_FILENAME = "3d/finder/alarmclock_static.g3dj";
    AssetManagerDisposer.primaryAssets.load("3d/finder/alarm_ao.jpg", Surface.class);
    AssetManagerDisposer.primaryAssets.load("3d/finder/bureau01.jpg", Surface.class);
    AssetManagerDisposer.primaryAssets.load("3d/finder/bureau01_blur_06.jpg", Surface.class);
    AssetManagerDisposer.primaryAssets.load("3d/finder/grundge02.jpg", Surface.class);
    AssetManagerDisposer.primaryAssets.load("3d/finder/shadow.jpg", Surface.class);
    AssetManagerDisposer.primaryAssets.load("3d/finder/time.jpg", Surface.class);

    AssetManagerDisposer.primaryAssets.load(PRIMARY_MODEL_FILENAME, Session2.class);
    // This blocks until every queued asset is loaded, so getTyped below finds the model already in
    // the store.
    AssetManagerDisposer.primaryAssets.finishLoading();
    model = AssetManagerDisposer.primaryAssets.getTyped(PRIMARY_MODEL_FILENAME, Session2.class).settings();
    final AnimationData animation = new AnimationData();
    // Each name gets its own track, and all tracks share the same five keyframes.
    final String[] nodeNames = {"Sphere", "Timer.cadran", "Glass", "Cylinder.001", "Cube"};
    animation.name = "rotate";
    for (String nodeName : nodeNames) {
      final AnimationData.NodeTrack track = new AnimationData.NodeTrack();
      track.nodeName = nodeName;
      track.rotationKeys = new InnerArray<>();
      // Keyframes run from time 0 to 2 with angles -180, -90, 0, 90 and 180, so each half unit of
      // time adds 90 degrees, a full turn of 360 degrees over the track.
      track.rotationKeys.add(
          new AnimationData.Keyframe(
              0.0f, new Quaternion2(Vector32.UNIT_Y.copy(), -180.0f)));
      track.rotationKeys.add(
          new AnimationData.Keyframe(0.5f, new Quaternion2(Vector32.UNIT_Y.copy(), -90.0f)));
      track.rotationKeys.add(
          new AnimationData.Keyframe(1.0f, new Quaternion2(Vector32.UNIT_Y.copy(), 0.0f)));
      track.rotationKeys.add(
          new AnimationData.Keyframe(1.5f, new Quaternion2(Vector32.UNIT_Y.copy(), 90.0f)));
      track.rotationKeys.add(
          new AnimationData.Keyframe(2.0f, new Quaternion2(Vector32.UNIT_Y.copy(), 180.0f)));
      animation.tracks.add(track);
    }
    // The animation is handed over first and then loaded by its name, "rotate", so the name set
    // above must match.
    model.createSession().handle(animation);
    model.createSession().load(animation.name);
  }
  // <editor-fold defaultstate="collapsed" desc="factory method and key.">

  private static SceneEntry create() {
    return new ViewFinderClock3D();
  }

  public static final long viewFinderClockKey =
      registerFlag("ViewFinderClock3D", ViewFinderClock3D::create);

  // </editor-fold>
}
