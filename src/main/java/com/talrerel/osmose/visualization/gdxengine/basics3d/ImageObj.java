/*
 * Flat textured rectangle placed in the scene. The constructor only stores the normal, size,
 * texture and centre and marks the object as non-physical and not selectable. Nothing is drawn
 * until addToScene builds a Quad3D from those values and attaches it. Each call to addToScene adds
 * one more quad.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.cache.surface.Surface;
import com.talrerel.osmose.visualization.gdxengine.scene.model.texture.GdxTexture;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.models.primitives.Quad3D;
import com.talrerel.osmose.visualization.gdxengine.overlay.PhysicsType;

public final class ImageObj extends SimpleObj {
  private Surface texture;
  private Pixmap pixmap;
  private final Vector32 style = new Vector32();
  private float width, height;

  ImageObj(
      final Vector32 normal,
      final Vector3 centerLoc,
      final float width,
      final float height,
      final Surface texture,
      final String name) {
    this.setName(name);
    setPhysicMode(PhysicsType.NO_PHYSIC);
    setPhysicalSupport(false);
    setSelectable(false);

    this.style.setFrom(normal);
    this.width = width;
    this.height = height;

    this.texture = texture;
    this.pixmap = null;

    setPosition(centerLoc.x, centerLoc.y, centerLoc.z, false);
  }

  public final void addToScene() {
    // The cast relies on createSceneEntry returning the entry type that matches the id it is
    // given.
    Quad3D quad = (Quad3D) RenderSettings.createSceneEntry(Quad3D.typeId);
    quad.width = this.width;
    quad.height = this.height;
    quad.setNormal(style);
    quad.setPosition(getPosition().x, getPosition().y, getPosition().z);
    // A supplied Surface wins; without one, the pixmap branch wraps it in a new libGDX Texture,
    // and with neither, quad.texture is left as created.
    if (texture != null) {
      quad.texture = texture;
    } else if (pixmap != null) {
      quad.texture = new GdxTexture(new Texture(pixmap));
    }
    // Geometry is built from the size, normal and position set above, so those assignments must
    // come first.
    quad.build();
    add(quad);
  }
}
