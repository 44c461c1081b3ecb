/*
 * Smooths a transform channel by channel with nine OneEuroFilter instances, three each for
 * translation, rotation and scale, built lazily by createFilters from the static FilterSettings
 * arrays. Each setter writes the new beta, dCutoff or minCutoff into those shared arrays, so
 * filters created later by any instance use it. It then copies the value into the live filters
 * when all three of a group exist, and resets the group through initFilters. The scale filters
 * read ROTATION_PARAMS_D to F, which are the same array as the rotation parameters, so every
 * "rotation" setting also retunes scaling.
 */
package com.talrerel.osmose.filter;

public final class TransformSmoother {
  /**
   * Three {@link OneEuroFilter} (one for x, one for y and one other for z) made to smooth the translation.
   */
  public OneEuroFilter translationFilter1, translationFilter2, translationFilter3;
  /**
   * Three {@link OneEuroFilter} (one for pitch, one for yaw and one other for roll) made to smooth the rotation.
   */
  public OneEuroFilter rotationFilter1, rotationFilter2, rotationFilter3;
  /**
   * Three {@link OneEuroFilter} (one for x, one for y and one other for z) made to smooth the scaling.
   */
  public OneEuroFilter scaleFilter1, scaleFilter2, scaleFilter3;

  public final void createFilters() {
    // Only the first field is checked. After a failure, it is cleared so the next call retries.
    if (translationFilter1 == null) {
      try {
        // With the defaults {1, 0.005, 7}, each translation filter starts with minCutoff 1, beta
        // 0.005 and dCutoff 7, and its windowed sinc stage takes FilterSettings.frameRate
        // coefficients as read at this moment.
        translationFilter1 = new OneEuroFilter(FilterSettings.TRANSLATION_PARAMS_A[0], //
            FilterSettings.TRANSLATION_PARAMS_A[1], //
            FilterSettings.TRANSLATION_PARAMS_A[2]); //

        translationFilter2 = new OneEuroFilter(FilterSettings.TRANSLATION_PARAMS_B[0], //
            FilterSettings.TRANSLATION_PARAMS_B[1], //
            FilterSettings.TRANSLATION_PARAMS_B[2]); //

        translationFilter3 = new OneEuroFilter(FilterSettings.TRANSLATION_PARAMS_C[0], //
            FilterSettings.TRANSLATION_PARAMS_C[1], //
            FilterSettings.TRANSLATION_PARAMS_C[2]); //

        // Rotation filters start from {4, 0.01, 1.5}: a higher base cutoff and a lower derivative
        // cutoff than translation.
        rotationFilter1 = new OneEuroFilter(FilterSettings.ROTATION_PARAMS_A[0], //
            FilterSettings.ROTATION_PARAMS_A[1], //
            FilterSettings.ROTATION_PARAMS_A[2]); //
        rotationFilter2 = new OneEuroFilter(FilterSettings.ROTATION_PARAMS_B[0], //
            FilterSettings.ROTATION_PARAMS_B[1], //
            FilterSettings.ROTATION_PARAMS_B[2]); //
        rotationFilter3 = new OneEuroFilter(FilterSettings.ROTATION_PARAMS_C[0], //
            FilterSettings.ROTATION_PARAMS_C[1], //
            FilterSettings.ROTATION_PARAMS_C[2]); //

        // ROTATION_PARAMS_D, E and F are the rotation array itself, so the scale filters get the
        // same three values as rotation.
        scaleFilter1 = new OneEuroFilter(FilterSettings.ROTATION_PARAMS_D[0], //
            FilterSettings.ROTATION_PARAMS_D[1], //
            FilterSettings.ROTATION_PARAMS_D[2]); //
        scaleFilter2 = new OneEuroFilter(FilterSettings.ROTATION_PARAMS_E[0], //
            FilterSettings.ROTATION_PARAMS_E[1], //
            FilterSettings.ROTATION_PARAMS_E[2]); //
        scaleFilter3 = new OneEuroFilter(FilterSettings.ROTATION_PARAMS_F[0], //
            FilterSettings.ROTATION_PARAMS_F[1], //
            FilterSettings.ROTATION_PARAMS_F[2]); //
      } catch (Exception ex) {
        // The exception is passed on, so callers can tell that creation failed.
        translationFilter1 = null;
        throw new IllegalStateException(ex);
      }
    }
  }

  /**
   * initFilters rebuilds each filter's low-pass stage from its minCutoff and its windowed sinc
   * stage from dCutoff and the current frame rate, and clears the last timestamp, so the next
   * sample is treated as the first. Any exception, including a NullPointerException from a filter
   * not yet created, is printed and ends the loop, so the later filters are not reset.
   */
  private static void resetFilters(final OneEuroFilter... filters) {
    for (int i = 0; i < 3; i++) {
      try {
        filters[i].initFilters();
      } catch (Exception ex) {
        ex.printStackTrace();
        return;
      }
    }
  }

  private void resetTranslationFilters() {
    resetFilters(translationFilter1, translationFilter2, translationFilter3);
  }

  private void resetRotationFilters() {
    resetFilters(rotationFilter1, rotationFilter2, rotationFilter3);
  }

  private void resetScaleFilters() {
    resetFilters(scaleFilter1, scaleFilter2, scaleFilter3);
  }

  /**
   * Sets the current beta value.
   *
   * @param tranformSpeedName {@link String} can be "translation" or "rotation".
   */
  public final void setBeta(final String tranformSpeedName, final double speedValue) {
    // An unknown name matches no case and changes nothing; a null name makes the switch throw
    // NullPointerException.
    switch (tranformSpeedName) {
    case "translation":
      // TRANSLATION_PARAMS_B and C are the same array as A, so the first write already sets all
      // three; the stored value is used by filters created later.
      FilterSettings.TRANSLATION_PARAMS_A[1] = speedValue;
      FilterSettings.TRANSLATION_PARAMS_B[1] = speedValue;
      FilterSettings.TRANSLATION_PARAMS_C[1] = speedValue;

      try {
        // beta is read on every filter call, as adaptiveCutoff = minCutoff + beta * |dx|; for
        // example, beta 0.005 and a derivative of 200 raise a cutoff of 1 to 2.
        if (translationFilter1 != null && translationFilter2 != null && translationFilter3 != null) {
          translationFilter1.beta = speedValue;
          translationFilter2.beta = speedValue;
          translationFilter3.beta = speedValue;
        }
        // Resetting drops the sample history, so the windowed sinc stage must refill its buffer
        // before it filters the derivative again.
        resetTranslationFilters();

      } catch (Exception ex) {
        ex.printStackTrace();
      }
      break;
    case "rotation":
      // All six rotation constants name one array, so these writes update the rotation and scale
      // settings together.
      FilterSettings.ROTATION_PARAMS_A[1] = speedValue;
      FilterSettings.ROTATION_PARAMS_B[1] = speedValue;
      FilterSettings.ROTATION_PARAMS_C[1] = speedValue;
      FilterSettings.ROTATION_PARAMS_D[1] = speedValue;
      FilterSettings.ROTATION_PARAMS_E[1] = speedValue;
      FilterSettings.ROTATION_PARAMS_F[1] = speedValue;

      try {
        if (rotationFilter1 != null && rotationFilter2 != null && rotationFilter3 != null) {
          rotationFilter1.beta = speedValue;
          rotationFilter2.beta = speedValue;
          rotationFilter3.beta = speedValue;
        }
        if (scaleFilter1 != null && scaleFilter2 != null && scaleFilter3 != null) {
          scaleFilter1.beta = speedValue;
          scaleFilter2.beta = speedValue;
          scaleFilter3.beta = speedValue;
        }
        resetScaleFilters();
        resetRotationFilters();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      break;
    }
  }

  /**
   * Sets the current dCutoff value.
   *
   * @param tranformSpeedName {@link String} can be "translation" or "rotation".
   */
  public final void setDCutoffValue(final String tranformSpeedName, final double speedValue) {
    // A value of zero or below is reported only as a printed stack trace, and nothing is written,
    // so FilterSettings and the live filters keep their old dCutoff.
    if (speedValue <= 0) {
      new IllegalArgumentException("dCutoff should be > 0").printStackTrace();
      return;
    }
    switch (tranformSpeedName) {
    case "translation":
      FilterSettings.TRANSLATION_PARAMS_A[2] = speedValue;
      FilterSettings.TRANSLATION_PARAMS_B[2] = speedValue;
      FilterSettings.TRANSLATION_PARAMS_C[2] = speedValue;

      try {
        if (translationFilter1 != null && translationFilter2 != null && translationFilter3 != null) {
          // setDCutoff throws for values <= 0; such values are rejected before FilterSettings is written.
          translationFilter1.setDCutoff(speedValue);
          translationFilter2.setDCutoff(speedValue);
          translationFilter3.setDCutoff(speedValue);
        }
        // The reset is what makes the new dCutoff take effect, because setDCutoff only stores the
        // value and initFilters builds the WindowedSincFilter from it.
        resetTranslationFilters();

      } catch (Exception ex) {
        ex.printStackTrace();
      }
      break;
    case "rotation":
      FilterSettings.ROTATION_PARAMS_A[2] = speedValue;
      FilterSettings.ROTATION_PARAMS_B[2] = speedValue;
      FilterSettings.ROTATION_PARAMS_C[2] = speedValue;
      FilterSettings.ROTATION_PARAMS_D[2] = speedValue;
      FilterSettings.ROTATION_PARAMS_E[2] = speedValue;
      FilterSettings.ROTATION_PARAMS_F[2] = speedValue;

      try {
        if (rotationFilter1 != null && rotationFilter2 != null && rotationFilter3 != null) {
          rotationFilter1.setDCutoff(speedValue);
          rotationFilter2.setDCutoff(speedValue);
          rotationFilter3.setDCutoff(speedValue);
        }
        if (scaleFilter1 != null && scaleFilter2 != null && scaleFilter3 != null) {
          scaleFilter1.setDCutoff(speedValue);
          scaleFilter2.setDCutoff(speedValue);
          scaleFilter3.setDCutoff(speedValue);
        }
        resetScaleFilters();
        resetRotationFilters();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      break;
    }
  }

  /**
   * Sets the current minCutoff value.
   *
   * @param tranformSpeedName {@link String} can be "translation" or "rotation".
   */
  public final void setMinCutoffValue(final String tranformSpeedName, final double speedValue) {
    // minCutoff is the base of the adaptive cutoff on every filter call, and initFilters also uses
    // it for the low-pass stage's starting alpha.
    switch (tranformSpeedName) {
    case "translation":
      FilterSettings.TRANSLATION_PARAMS_A[0] = speedValue;
      FilterSettings.TRANSLATION_PARAMS_B[0] = speedValue;
      FilterSettings.TRANSLATION_PARAMS_C[0] = speedValue;

      try {
        if (translationFilter1 != null && translationFilter2 != null && translationFilter3 != null) {
          // computeAlpha gives 1 / (frequency / (2π * cutoff) + 1); at the default frequency of
          // 40, a cutoff of 1 yields about 0.136 and a cutoff of 4 about 0.386, so a higher cutoff
          // follows the input more closely.
          translationFilter1.setMinCutoff(speedValue);
          translationFilter2.setMinCutoff(speedValue);
          translationFilter3.setMinCutoff(speedValue);
        }
        resetTranslationFilters();

      } catch (Exception ex) {
        ex.printStackTrace();
      }
      break;
    case "rotation":
      FilterSettings.ROTATION_PARAMS_A[0] = speedValue;
      FilterSettings.ROTATION_PARAMS_B[0] = speedValue;
      FilterSettings.ROTATION_PARAMS_C[0] = speedValue;
      FilterSettings.ROTATION_PARAMS_D[0] = speedValue;
      FilterSettings.ROTATION_PARAMS_E[0] = speedValue;
      FilterSettings.ROTATION_PARAMS_F[0] = speedValue;

      try {
        if (rotationFilter1 != null && rotationFilter2 != null && rotationFilter3 != null) {
          rotationFilter1.setMinCutoff(speedValue);
          rotationFilter2.setMinCutoff(speedValue);
          rotationFilter3.setMinCutoff(speedValue);
        }
        if (scaleFilter1 != null && scaleFilter2 != null && scaleFilter3 != null) {
          scaleFilter1.setMinCutoff(speedValue);
          scaleFilter2.setMinCutoff(speedValue);
          scaleFilter3.setMinCutoff(speedValue);
        }
        resetRotationFilters();
        resetScaleFilters();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      break;
    }
  }

  /**
   * Sets the frame rate used as the {@link WindowedSincFilter} size and resets all filters.
   *
   * @param frameRate {@link int}
   */
  public final void setFrameRate(final int frameRate) {
    // This is stored first because createFilters and initFilters read FilterSettings.frameRate
    // when they build each WindowedSincFilter; with 6, each derivative window holds 6
    // coefficients.
    FilterSettings.frameRate = frameRate;
    // This checks scaleFilter1, while createFilters itself checks translationFilter1; an
    // IllegalStateException from creation leaves this method before the resets.
    if (scaleFilter1 == null) {
      createFilters();
    }
    // Every group is reset so that all nine windowed sinc stages are rebuilt with the new size.
    resetTranslationFilters();
    resetRotationFilters();
    resetScaleFilters();
  }
}
