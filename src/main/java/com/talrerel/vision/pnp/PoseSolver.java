/*
 * Base for pose estimators over 2D–3D point pairs; setIntrinsic2 does nothing unless overridden.
 */
package com.talrerel.vision.pnp;

import boofcv.struct.calib.CameraPinholeRadial;
import boofcv.struct.geo.Point2D3D;

import java.util.List;

public abstract class PoseSolver {


  public void setIntrinsic2(CameraPinholeRadial intrinsic) {}

  public abstract georegression.struct.se.Se3_F64 estimatePose(List<Point2D3D> obs);
}
