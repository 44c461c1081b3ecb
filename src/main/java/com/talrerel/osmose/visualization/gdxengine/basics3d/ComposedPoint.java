/*
 * Groups several furniture objects under one composite point that holds a colour palette, bounds
 * rectangles and one line box per object. Hiding it also resets every POI the attached controller
 * currently shows. It is hidden from construction onward.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.talrerel.core.graphics.math.vector.vec4.Color2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.input2.PoiController;

import java.util.Map;

public final class ComposedPoint extends ComposedObj {

  private static final Color2 RED_COLOR =
      new Color2(0.945f, 0.211f, 0.196f, 0.8f);
  private static final Color2 GREEN_COLOR =
      new Color2(0.313f, 0.807f, 0.109f, 0.8f);
  public static final Color2 TEAL_COLOR =
      new Color2(0.094f, 0.925f, 0.847f, 0.8f);
  public Map<Furniture2, LineBoxObj> pointRepresentations;
  public int flags;
  final private Array<Furniture2> objects;
  public PoiController scene;
  public Rectangle bounds, selectionBounds, labelBounds;

  public ComposedPoint(Array<Furniture2> newObjects) {
    this.objects = newObjects;
    this.hide();
  }

  public final void removeRepresentation(final Furniture2 object) {
    // Representations are removed only when bit 0x10 of flags is set; otherwise the map is left
    // untouched.
    if ((this.flags & 0x10) == 0x10) {
      if(pointRepresentations != null){
        this.pointRepresentations.get(object).remove();
        this.pointRepresentations.remove(object);
      }
    }
  }

  @Override
  public final void hide() {
    super.hide();
    // scene stays null until it is assigned, so the hide call made in the constructor resets
    // nothing.
    if(this.scene!=null){
      for(int i = 0; i<this.scene.visiblePois.size; i++){
        scene.visiblePois.get(i).reset();
      }
    }
  }
}
