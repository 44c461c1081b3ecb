package com.talrerel.osmose.filter;

/**
 * Holds the filters global values that can be set at runtime.
 */
public final class FilterSettings {
  /**
   * The frame rate, used as the derivative filter window size.
   */
  public static int frameRate = 6;
  /**
   * The translation filter parameters as <minCutoff, beta, dCutoff> per translation channel.
   */
  protected static final double[] TRANSLATION_PARAMS_A = {1d, 0.005, 7d};
  /**
   * B and C are the same array object as A, so writing one index changes all three.
   */
  protected static final double[] TRANSLATION_PARAMS_B = TRANSLATION_PARAMS_A;
  protected static final double[] TRANSLATION_PARAMS_C = TRANSLATION_PARAMS_A;
  /**
   * The rotation filter parameters as <minCutoff, beta, dCutoff> per rotation channel.
   */
  protected static final double[] ROTATION_PARAMS_A = {4d, 0.01f, 1.5d};
  protected static final double[] ROTATION_PARAMS_B = ROTATION_PARAMS_A;
  protected static final double[] ROTATION_PARAMS_C = ROTATION_PARAMS_A;
  /**
   * The scale filter parameters as <minCutoff, beta, dCutoff> per scale channel.
   */
  protected static final double[] ROTATION_PARAMS_D = ROTATION_PARAMS_C;
  protected static final double[] ROTATION_PARAMS_E = ROTATION_PARAMS_D;
  protected static final double[] ROTATION_PARAMS_F = ROTATION_PARAMS_E;
}
