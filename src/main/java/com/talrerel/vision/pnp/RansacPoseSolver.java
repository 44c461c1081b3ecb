package com.talrerel.vision.pnp;

import a.d.d.d_2;
import a.d.d.l;
import a.f.a.c_2;
import a.f.e.f_2;
import com.talrerel.blanksheet.BlanksheetAR;

import java.util.List;
import java.util.Random;

import org.b.a.a.e_2;

public final class RansacPoseSolver extends PoseSolver {
  private c_2 intrinsic = null;

  public RansacPoseSolver() {}

  @Override
  public final void setIntrinsic2(c_2 intrinsic) {
    this.intrinsic = intrinsic;
  }

  @Override
  public final c.e.f.b_2 estimatePose(List<f_2> observations) {
    if (intrinsic == null)
      throw new Error("PnpRansac: intrinsic is null, use setIntrinsic()");
    if (observations == null)
      throw new Error("PnpRansac: observations must not be null !");
    // Only the instance getter is called here; its result is discarded.
    BlanksheetAR.getInstance();
    // A fresh random seed per call, so repeated calls on the same observations can return
    // different poses. The second argument, 50, is passed as given.
    final e_2 result =
        l.pnpLMedS(new d_2(intrinsic), new a.d.d.c_2(new Random().nextLong(), 50));
    // A false result is reported as bad input, usually NaN values in the observations.
    if (!result.a(observations)) {
      throw new RuntimeException("Probably got bad input data with NaN inside of it");
    }
    return (c.e.f.b_2) result.a();
  }
}
