package com.talrerel.osmose.filter;

/**
 * The 1 Euro filter implementation.
 */
public final class OneEuroFilter {
  /**
   * The adaptive cutoff frequency.
   */
  public double adaptiveCutoff;
  /**
   * The smoothing factor.
   */
  private double alpha;
  /**
   * The default cutoff.
   */
  private double minCutoff;
  /**
   * A higher beta decreases the lag/delay (increase the cutoff frequency).
   */
  double beta;
  /**
   * Higher dCutoff reduces jittering but increase lag [dCutoff &gt; 0.0d].
   */
  private double dCutoff;
  /**
   * The processed values low pass filter.
   */
  private LowPassFilter xFilter;
  /**
   * The processed first derivate {@link WindowedSincFilter}.
   */
  private WindowedSincFilter dxFilter;
  /**
   * The last passed timestamp.
   */
  private double lastTimestamp;
  /**
   * The data first derivative.
   */
  private double dx = 0.0d;
  /**
   * The filtered first derivative.
   */
  private double dxFiltered = 0.0d;
  /**
   * Represents the no value state.
   */
  private final double noValue = -1;
  /**
   * The data frequency = 1/(timestamp - last timestamp).
   */
  private double frequency = 40d;

  /**
   * @throws java.lang.Exception Raised for non valid parameters.
   */
  public OneEuroFilter(final double minCutoff, final double beta, final double dCutoff) throws Exception {
    // Setters validate before any filter is built, so bad cutoffs throw before any state exists.
    setMinCutoff(minCutoff);
    this.beta = beta;
    setDCutoff (dCutoff);
    initFilters ();
  }

  /**
   * Computes the alpha for a given cutoff.
   *
   * @param cutoff the given cutoff
   *
   * @return {@link double} the alpha value
   *
   */
  private double computeAlpha (final double cutoff) {
    // alpha = 1 / (tau * rate + 1) with tau = 1 / (2 * pi * cutoff). For example, cutoff 1 at 40
    // Hz gives tau * rate ≈ 6.37 and alpha ≈ 0.136.
    return 1d / (1d / (cutoff * (2d * Math.PI)) / (1d / frequency) + 1d);
  }

  /**
   * @param newMinCutoff the new minimal cutoff {@link double} &gt; 0
   */
  final void setMinCutoff (final double newMinCutoff) throws Exception {
    // Zero is rejected as well, because it would make alpha 0, which LowPassFilter refuses.
    if (newMinCutoff <= 0) {
      throw new Exception ("mincutoff should be >0");
    } else {
      minCutoff = newMinCutoff;
    }
  }

  /**
   * @param newDCutoff the new dCutoff value >0
   */
  final void setDCutoff (final double newDCutoff) throws Exception {
    if (newDCutoff <= 0) {
      throw new Exception ("dcutoff should be >0");
    } else {
      dCutoff = newDCutoff;
    }
  }

  /**
   * Initializes or resets this filter pair.
   */
  protected final void initFilters () throws Exception {
    xFilter = new LowPassFilter (computeAlpha (minCutoff));
    // The window size is FilterSettings.frameRate read now, so later frameRate changes need
    // initFilters.
    dxFilter = new WindowedSincFilter ((float) dCutoff, FilterSettings.frameRate);
    // -1 marks "no timestamp yet", so a real timestamp of -1 never updates the frequency.
    lastTimestamp = noValue;
  }

  /**
   * filters the given value (position, rotation metric...).
   *
   * @param inValue {@link double} the value to filter
   * @param timestamp {@link double} the given timestamp
   *
   * @return {@link double} the filtered value.
   *
   */
  public final double filter (final double inValue, final double timestamp) throws Exception {
    // Update the sampling frequency based on timestamps.
    if (lastTimestamp != noValue && timestamp != noValue && timestamp != lastTimestamp) {
      // Repeated timestamps keep the previous frequency, which avoids dividing by zero.
      frequency = 1d / (timestamp - lastTimestamp);
    }
    lastTimestamp = timestamp;
    // Estimate the current variation per second

    // The first filtered value is rawValue
    dx = xFilter.initialized ? (inValue - xFilter.previousInput) * frequency : 0d;

    // Filter the derivative of the signal with the windowed sinc coefficients
    float filteredDx = (float) dx;
    if (dxFilter.initialized) {
      // Push the newest sample, take the weighted sum over the window, then drop the oldest
      // values.
      dxFilter.inputBuffer.add (filteredDx);
      float sum = 0f;
      for (int index = 0; index < dxFilter.size; index++) {
        sum += dxFilter.inputBuffer.get (index) * dxFilter.coefficients[index];
      }
      dxFilter.inputBuffer.remove ();
      for (int index = 0; index < dxFilter.position; index++) {
        dxFilter.inputBuffer.remove ();
      }
      dxFilter.outputBuffer.add (sum);
      // The output passes through a buffer and is read straight back.
      filteredDx = dxFilter.outputBuffer.remove ();
    } else {
      // Fill the input buffer before filtering
      dxFilter.inputBuffer.add (filteredDx);
      // count is checked before it is incremented, so filtering starts on the call after count
      // reaches size.
      if (dxFilter.count == dxFilter.size) {
        dxFilter.initialized = true;
      }
    }
    dxFilter.count++;
    dxFiltered = filteredDx;

    // Use the filtered derivative to get the new value adapted cutoff
    adaptiveCutoff = minCutoff + beta * Math.abs (dxFiltered);
    alpha = computeAlpha (adaptiveCutoff);

    // Filter the given value
    xFilter.setAlpha (alpha);
    final double filtered;
    if (xFilter.initialized) {
      // Exponential smoothing: the new input is weighted by alpha, the previous output by 1 -
      // alpha.
      filtered = xFilter.alpha * inValue + (1d - xFilter.alpha) * xFilter.previousOutput;
    } else {
      xFilter.initialized = true;
      // The first value passes through unfiltered.
      filtered = inValue;
    }
    xFilter.previousInput = inValue;
    xFilter.previousOutput = filtered;
    return filtered;
  }
}
