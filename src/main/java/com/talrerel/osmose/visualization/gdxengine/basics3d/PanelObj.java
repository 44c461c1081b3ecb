/*
 * Box-shaped panel with the given width and depth, a fixed height of 10 and the given material.
 * The Box3D is built once in the constructor and attached, then backupMaterials runs. getSurface
 * reports the footprint area.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d;

import com.badlogic.gdx.graphics.g3d.Material;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Shadable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.models.Box3D;

public final class PanelObj extends SimpleObj implements Shadable {
  private final Material material;
  private Box3D renderNode = null;
  private float width;
  private float height;
  private float depth;

  public PanelObj(final float width, final float depth, Material texture) {
    this.setName("panel");
    this.width = width;
    // Height does not come from the caller; every panel is 10 units tall.
    this.height = 10;
    this.depth = depth;

    this.material = texture;
    this.renderNode = null;
    Box3D render = (Box3D) RenderSettings.createSceneEntry(Box3D.typeId);
    // Box size is x = width, y = height, z = depth.
    render.size.setXYZ(width, height, depth);
    render.material = texture;
    render.build();
    this.renderNode = render;
    add(renderNode);
    backupMaterials();
  }

  @Override
  public final void clearAll() {
    super.clearAll();
    this.renderNode = null;
  }

  @Override
  public final float getSurface() {
    // Footprint only: width 200 and depth 50 give 10000; height is not included.
    return this.width * this.depth;
  }
}
