package com.talrerel.osmose.filter;

/**
 * <h3>Adaptation for the 1 Euro filter</h3>
 * <p>
 * See <a href="https://fr.wikipedia.org/wiki/Filtre_d%27ordre_un#Filtrage_num.C3.A9rique">Filtrage numérique</a>.
 * <p>
 * A very simple implementation of the exponential low pass filter.
 */
public final class LowPassFilter {
  /**
   * Filter previous output.
   **/
  double previousOutput = 0d;
  /**
   * Filter previous input.
   **/
  double previousInput = 0d;
  /**
   * The smoothing factor.
   */
  double alpha;
  /**
   * Whether the filter has already been initialized.
   **/
  boolean initialized;

  /**
   * Sets this filter alpha value.
   *
   * @param newAlpha the new value as (0, 1]
   *
   * @throws Exception when alpha is not in allowed bounds
   */
  final void setAlpha(final double newAlpha) throws Exception {
    // 0 would freeze the output and values above 1 would overshoot, so only (0, 1] is accepted.
    if (newAlpha <= 0 || newAlpha > 1) {
      throw new Exception("alpha should be in (0.0., 1.0] but is : " + String.valueOf(newAlpha));
    }
    alpha = newAlpha;
  }

  /**
   * Lowpass constructor.
   *
   * @param alpha_ the initial smoothing factor in (0, 1]
   *
   * @throws java.lang.Exception when alpha is not in allowed bounds
   */
  public LowPassFilter(final double alpha_) throws Exception {
    setAlpha(alpha_);
    // An uninitialised filter passes its first input through unchanged.
    initialized = false;
  }
}
