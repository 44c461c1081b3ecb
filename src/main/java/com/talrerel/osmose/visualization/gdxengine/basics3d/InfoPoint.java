/*
 * Informational point built from a basic POI description, named after its identifier and drawn
 * with the info icon.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d;

import com.badlogic.gdx.math.Vector3;
import com.talrerel.poi.json.BasicPoi;
import com.talrerel.osmose.visualization.gdxengine.overlay.ObjectVisitor;

public final class InfoPoint extends BasePoint {

  public final String pointName;

  public InfoPoint(final BasicPoi basicPoi, final Furniture2 parent) {

    this.pointName = basicPoi.identifier;
    this.setName("InfoPoint_" + pointName);
    this.owner = parent;
    this.addRepresentation(RepresentationType.INFO_POI);
  }

  @Override
  public final void accept(final ObjectVisitor objectVisitor) {
    objectVisitor.visit(this);
  }

  public final void updateDirection() {
    // Uses the inverse of the local rotation. A quarter turn about Y therefore gives -X here,
    // where ConfigPoint gets +X.
    direction.set(Vector3.Z.cpy().mul(this.getRotation().cpy().conjugate()).nor());
  }

  @Override
  public final InfoPoint asInfoPoint() {
    return this;
  }
}
