/*
 * Holds dimension and door-size limits as BigDecimal values, built from a ParametricTempData of
 * optional values. When a catalog is given, its own configuration fills each value the holder left
 * absent, and whatever is still absent becomes zero. The door-count methods divide a width by the
 * maximum or minimum door size to bound how many doors fit, and a zero size short-circuits that
 * division. Fixed optissime values sit alongside as instance constants.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;

import java.io.Serializable;
import java.math.BigDecimal;

public class ParametricConfiguration implements Serializable {

  public final BigDecimal optissimeDepthDefault = BigDecimal.valueOf(600);
  public final BigDecimal optissimeHeightDefault = BigDecimal.valueOf(2500);
  public final BigDecimal optissimeWidthMin = BigDecimal.valueOf(1200);
  public final BigDecimal optissimewidthMax = BigDecimal.valueOf(5000);
  public final BigDecimal optissimeWidthDefault = BigDecimal.valueOf(2500);

  public final BigDecimal optissimeDoorSizeMin = BigDecimal.valueOf(608);
  public final BigDecimal optissimeDoorSizeMax = BigDecimal.valueOf(908);
  public static int optissimeNumberOfDoorsFor(final BigDecimal doorWidth, final BigDecimal width) {
    // The int 2 is BigDecimal's ROUND_CEILING, and the result keeps the scale of width: a width of
    // 2500 and a door width of 608 give 4.11, rounded up to 5.
    return width.divide(doorWidth, 2).intValue();
  }

  private ParametricConfiguration(final ParametricTempData parametricTempData, final Optional<Catalog> catalog) {
    if (catalog.isPresent()) {
      // mergeWith changes the caller's holder in place, filling only its absent values.
      parametricTempData.mergeWith(catalog.get().parametricConfiguration());
    }
    // Any value still absent after merging becomes ZERO, so no field here is ever null.
    this.depthDefault = parametricTempData.depthDefault.or(BigDecimal.ZERO);
    this.depthMax = parametricTempData.depthMax.or(BigDecimal.ZERO);
    this.depthMin = parametricTempData.depthMin.or(BigDecimal.ZERO);
    this.heightDefault = parametricTempData.heightDefault.or(BigDecimal.ZERO);
    this.heightMax = parametricTempData.heightMax.or(BigDecimal.ZERO);
    this.heightMin = parametricTempData.heightMin.or(BigDecimal.ZERO);
    this.widthDefault = parametricTempData.widtDefault.or(BigDecimal.ZERO);
    this.widthMax = parametricTempData.widthMax.or(BigDecimal.ZERO);
    this.widthMin = parametricTempData.widthMin.or(BigDecimal.ZERO);
    this.doorMaximumSize = parametricTempData.doorMaximumSize.or(BigDecimal.ZERO);
    this.doorMinimumSize = parametricTempData.doorMinimumSize.or(BigDecimal.ZERO);
  }

  public ParametricConfiguration(final ParametricTempData parametricTempData) {
    // With no catalog, only the holder's values are used and the rest become zero.
    this(parametricTempData, Optional.absent());
  }

  public ParametricConfiguration(final ParametricTempData parametricTempData, final Catalog catalog) {
    // A null catalog is treated the same as no catalog.
    this(parametricTempData, Optional.fromNullable(catalog));
  }

  public final BigDecimal depthDefault;
  public final BigDecimal depthMax;
  public final BigDecimal depthMin;
  public final BigDecimal heightDefault;
  public final BigDecimal heightMax;
  public final BigDecimal heightMin;
  public final BigDecimal widthDefault;
  public final BigDecimal widthMax;
  public final BigDecimal widthMin;
  public final BigDecimal doorMaximumSize;
  public final BigDecimal doorMinimumSize;

  private static final int DOOR_COUNT_MIN = 2;
  private static final int DOOR_COUNT_MAX = Integer.MAX_VALUE;
  public final int minimumDoorCountFor(final BigDecimal dimWidth) {
    // A zero maximum size would make the division fail, so 0 is returned instead.
    if (doorMaximumSize.signum() == 0) {
      return 0;
    }
    // Ceiling division with a floor of 2: at scale 0, a width of 2500 over 908 gives 2.75, rounded
    // up to 3, and a width of 1200 gives 1.32, rounded up and then raised to 2.
    return Math.max(DOOR_COUNT_MIN, dimWidth.divide(doorMaximumSize, 2).intValue());
  }
  public final int maximumDoorCountFor(final BigDecimal dimWidth) {
    if (doorMinimumSize.signum() == 0) {
      // A zero minimum size returns 1, which is one below DOOR_COUNT_MIN.
      return DOOR_COUNT_MIN - 1;
    }
    // The int 1 is ROUND_DOWN at width's scale, so 2500 over 608 gives 4.11, cut to 4. Because
    // DOOR_COUNT_MAX is Integer.MAX_VALUE, the min leaves the quotient unchanged.
    return Math.min(DOOR_COUNT_MAX, dimWidth.divide(doorMinimumSize, 1).intValue());
  }

  public static class ParametricTempData {
    public Optional<BigDecimal> depthDefault = Optional.absent();
    public Optional<BigDecimal> depthMax = Optional.absent();
    public Optional<BigDecimal> depthMin = Optional.absent();
    public Optional<BigDecimal> heightDefault = Optional.absent();
    public Optional<BigDecimal> heightMax = Optional.absent();
    public Optional<BigDecimal> heightMin = Optional.absent();
    /**
     * Spelled widtDefault; both the constructor and mergeWith read it as the width default.
     */
    public Optional<BigDecimal> widtDefault = Optional.absent();
    public Optional<BigDecimal> widthMax = Optional.absent();
    public Optional<BigDecimal> widthMin = Optional.absent();
    public Optional<BigDecimal> doorMaximumSize = Optional.absent();
    public Optional<BigDecimal> doorMinimumSize = Optional.absent();

    /**
     * Values already present win. fromNullable would keep a null config field absent, although a
     * constructed configuration holds no nulls.
     */
    public final void mergeWith(final ParametricConfiguration config) {
      if (!depthDefault.isPresent()) { depthDefault = Optional.fromNullable(config.depthDefault); }
      if (!depthMax.isPresent()) { depthMax = Optional.fromNullable(config.depthMax); }
      if (!depthMin.isPresent()) { depthMin = Optional.fromNullable(config.depthMin); }
      if (!heightDefault.isPresent()) { heightDefault = Optional.fromNullable(config.heightDefault); }
      if (!heightMax.isPresent()) { heightMax = Optional.fromNullable(config.heightMax); }
      if (!heightMin.isPresent()) { heightMin = Optional.fromNullable(config.heightMin); }
      if (!widtDefault.isPresent()) { widtDefault = Optional.fromNullable(config.widthDefault); }
      if (!widthMax.isPresent()) { widthMax = Optional.fromNullable(config.widthMax); }
      if (!widthMin.isPresent()) { widthMin = Optional.fromNullable(config.widthMin); }
      if (!doorMaximumSize.isPresent()) { doorMaximumSize = Optional.fromNullable(config.doorMaximumSize); }
      if (!doorMinimumSize.isPresent()) { doorMinimumSize = Optional.fromNullable(config.doorMinimumSize); }
    }
  }
}
