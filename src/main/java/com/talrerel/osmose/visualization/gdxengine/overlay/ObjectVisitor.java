package com.talrerel.osmose.visualization.gdxengine.overlay;

import com.talrerel.osmose.visualization.gdxengine.basics3d.ConfigPoint;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.InfoPoint;

/** A visitor used for dispatching behavior between specialized entity processing methods. */
public interface ObjectVisitor {
  /** Process an {@link InfoPoint}. */
  void visit(InfoPoint infoPoint);

  /** Process an {@link Furniture2}. */
  void visit(Furniture2 furniture);

  /** Process an {@link ConfigPoint}. */
  void visit(ConfigPoint configPoint);
}
