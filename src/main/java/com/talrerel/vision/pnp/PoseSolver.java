package com.talrerel.vision.pnp;

import a.f.a.c_2;
import a.f.e.f_2;

import java.util.List;

/**
 * Base for pose estimators. Subclasses receive the camera intrinsics, then estimate a pose from a
 * list of observations.
 */
public abstract class PoseSolver {


  /**
   * Does nothing by default; solvers that need intrinsics override it.
   */
  public void setIntrinsic2(c_2 intrinsic) {}

  public abstract c.e.f.b_2 estimatePose(List<f_2> obs);
}
