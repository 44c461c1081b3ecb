package com.talrerel.osmose.filter;

import signal.filter.Filter;
import signal.filter.RingBuffer;

/**
 * The {@link Filter} adaptation of the <a
 * href="https://en.wikipedia.org/wiki/Window_function#A_list_of_window_functions">window
 * sinc functions</a>.
 */
public final class WindowedSincFilter extends Filter {
  /**
   * The number of filtering coefficients.
   */
  int size;
  /**
   * The filtering coefficients.
   */
  float[] coefficients;
  /**
   * Whether enough values were buffered to start filtering.
   */
  boolean initialized = false;
  /**
   * The read position in the input buffer.
   */
  int position;
  /**
   * The number of values passed to the filter.
   */
  int count = 0;

  /**
   * @param maxFreqPassed {@link float} the cutoff frequency
   * @param newSize       the number of coefficients
   */
  public WindowedSincFilter(final float maxFreqPassed, final int newSize) {
    super(maxFreqPassed, newSize);
    size = newSize;
    // M is the last tap index, the denominator of the window phase.
    final float M = size - 1;
    position = 0;

    inputBuffer = new RingBuffer(float.class, newSize);
    outputBuffer = new RingBuffer(float.class);
    coefficients = new float[newSize];
    float sum = 0f;

    // Hamming window coefficients
    if (maxFreqPassed == 0.0f) {
      for (int i = 0; i < newSize; i++) {
        coefficients[i] = (float) (0.54 - Math.cos(i / M * (2f * (float) Math.PI)) * 0.46);
        sum += coefficients[i];
      }

      // Normalize :
      for (int i = 0; i < newSize; i++) {
        coefficients[i] /= sum;
      }
      return;
    }
    // The normalised angular cutoff assumes a 40 Hz sample rate.
    final float f0 = maxFreqPassed * (2f * (float) Math.PI) / 40f;

    // Computing the windowed sinc coefficients
    for (int i = 0; i < newSize; i++) {
      // The middle of the function
      final float hp = i - (M / 2f);
      // At the centre tap, sin(f0 * h) / (pi * h) tends to f0 / pi. Sinc coefficients are not
      // renormalised.
      if (hp == 0f) {
        coefficients[i] = f0 / (float) Math.PI;
      } else {
        coefficients[i] = (float) (Math.sin(f0 * hp) / (float) Math.PI / hp
            * (0.54 - Math.cos(i / M * (2f * (float) Math.PI)) * 0.46));
      }
    }
  }
}
