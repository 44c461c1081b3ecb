/*
 * Visitor that sorts visited points into two growing lists: InfoPoints into structures and
 * ConfigPoints into connections. Furniture is ignored, and neither list is ever cleared here, so
 * results add up across visits.
 */
package com.talrerel.osmose.visualization.gdxengine.overlay.visitors;

import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.basics3d.BasePoint;
import com.talrerel.osmose.visualization.gdxengine.basics3d.ConfigPoint;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.InfoPoint;
import com.talrerel.osmose.visualization.gdxengine.overlay.ObjectVisitor;

public final class Collector implements ObjectVisitor {
  public final Array<BasePoint> structures = new Array<>();
  public final Array<BasePoint> connections = new Array<>();

  @Override
  public void visit(Furniture2 item) {
  }

  @Override
  public void visit(InfoPoint info) {
    structures.add(info);
  }

  @Override
  public void visit(ConfigPoint config) {
    connections.add(config);
  }
}
