/*
 * Builds a fixed mesh of three thin arcs that run from the origin along the X, Y and Z axes, all
 * in the constructor, so an instance has its model as soon as it exists. The private create method
 * wraps the constructor, and registerFlag is given that factory and a name, with the returned key
 * kept in a static field.
 */
package com.talrerel.osmose.visualization.gdxengine.render.finder;

import com.talrerel.util.collections.InnerArray;
import com.talrerel.core.graphics.math.vector.vec4.ColorConstants;
import com.talrerel.scene.model.ModelData;
import com.talrerel.engine.plugin.EnginePlugInManager;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.SceneRenderer.SceneEntry;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.models.CachedRenderable3D;

public final class RoomCornerPointer3D extends CachedRenderable3D {
  private RoomCornerPointer3D() {
    // The capacity of 3 matches the three arcs added below.
    final InnerArray<ModelData.Arc> shapes = new InnerArray<>(3);
    ModelData.Arc shape = new ModelData.Arc();
    shape.name = "arrow_X";
    shape.rotation.multiply(ColorConstants.ROTATION_X);
    shape.start.set(0.0f, 0.0f, 0.0f);
    shape.end.setXYZ(500.0f, 0.0f, 0.0f);
    // Each arc gets the same radii of 0.1 and 0.2 and six segments, so only the name, rotation and
    // end point differ between the three.
    shape.radiusX = 0.1f;
    shape.radiusY = 0.2f;
    shape.segments = 6;
    shapes.add(shape);

    shape = new ModelData.Arc();
    shape.name = "arrow_Y";
    shape.rotation.multiply(ColorConstants.ROTATION_Y);
    shape.start.set(0.0f, 0.0f, 0.0f);
    // The Y arc reaches 1000 units, twice the 500 used for X and Z.
    shape.end.setXYZ(0.0f, 1000.0f, 0.0f);
    shape.radiusX = 0.1f;
    shape.radiusY = 0.2f;
    shape.segments = 6;
    shapes.add(shape);

    shape = new ModelData.Arc();
    shape.name = "arrow_Z";
    shape.rotation.multiply(ColorConstants.ROTATION_X);
    shape.start.set(0.0f, 0.0f, 0.0f);
    shape.end.setXYZ(0.0f, 0.0f, 500.0f);
    shape.radiusX = 0.1f;
    shape.radiusY = 0.2f;
    shape.segments = 6;
    shapes.add(shape);

    // The mesh is made by the default plug-in's mesh factory under a fixed internal name, and the
    // result of settings() is stored in the inherited model field.
    model =
        EnginePlugInManager.getDefault()
            .getMeshFactory()
            .createFromVertices("internal_RoomCornerPointer3D", shapes)
            .settings();
  }
  // <editor-fold defaultstate="collapsed" desc="factory method and key.">

  private static SceneEntry create() {
    return new RoomCornerPointer3D();
  }

  /**
   * As a static final initializer, this runs once, when the class is initialized.
   */
  public static final long roomCornerPointerKey =
      registerFlag("RoomCornerPointer3D", RoomCornerPointer3D::create);

  // </editor-fold>
}
