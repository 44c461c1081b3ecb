/*
 * Estimates a camera pose from 2D–3D correspondences with BoofCV's least-median-of-squares PnP
 * matcher, using the intrinsics stored by setIntrinsic2. estimatePose throws an Error if
 * setIntrinsic2 has not supplied intrinsics or the observation list is null.
 */
package com.talrerel.vision.pnp;

import boofcv.factory.geo.ConfigPnP;
import boofcv.factory.geo.FactoryMultiViewRobust;
import boofcv.struct.calib.CameraPinholeRadial;
import boofcv.struct.geo.Point2D3D;
import com.talrerel.blanksheet.BlanksheetAR;

import java.util.List;
import java.util.Random;

import org.ddogleg.fitting.modelset.ModelMatcher;

public final class RansacPoseSolver extends PoseSolver {
  private CameraPinholeRadial intrinsic = null;

  public RansacPoseSolver() {}

  @Override
  public final void setIntrinsic2(CameraPinholeRadial intrinsic) {
    this.intrinsic = intrinsic;
  }

  @Override
  public final georegression.struct.se.Se3_F64 estimatePose(List<Point2D3D> observations) {
    if (intrinsic == null)
      throw new Error("PnpRansac: intrinsic is null, use setIntrinsic()");
    if (observations == null)
      throw new Error("PnpRansac: observations must not be null !");
    BlanksheetAR.getInstance();
    // A new matcher with a random seed and 50 cycles is built on each call, so repeated calls on
    // the same data may return different poses.
    final ModelMatcher result =
        FactoryMultiViewRobust.pnpLMedS(new ConfigPnP(intrinsic), new boofcv.factory.geo.ConfigLMedS(new Random().nextLong(), 50));
    if (!result.process(observations)) {
      throw new RuntimeException("Probably got bad input data with NaN inside of it");
    }
    return (georegression.struct.se.Se3_F64) result.getModelParameters();
  }
}
