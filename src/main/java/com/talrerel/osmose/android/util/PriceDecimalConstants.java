/*
 * BigDecimal constants for prices and amounts: steps of a hundredth and a thousandth, plus zero,
 * ten, one hundred and five hundred, each declared twice or more under different names.
 */
package com.talrerel.osmose.android.util;

import java.math.BigDecimal;

public interface PriceDecimalConstants {
  /**
   * new BigDecimal(double) keeps the exact binary value of the double, so this is not exactly 0.01
   * and carries a long scale.
   */
  BigDecimal CENTI_STEP = new BigDecimal(0.01);
  BigDecimal HUNDRED = new BigDecimal(100);
  BigDecimal ZERO_AMOUNT = BigDecimal.ZERO;
  BigDecimal FIVE_HUNDRED = new BigDecimal(500);
  BigDecimal MILLI_STEP = new BigDecimal(0.001);
  BigDecimal TEN_AMOUNT = BigDecimal.TEN;

  BigDecimal MILLI_STEP_ALT = new BigDecimal(0.001);
  BigDecimal HUNDRED_ALT = new BigDecimal(100);
  BigDecimal ZERO_AMOUNT_ALT = BigDecimal.ZERO;
  BigDecimal FIVE_HUNDRED_ALT = new BigDecimal(500);
  BigDecimal MILLI_STEP_ALT2 = new BigDecimal(0.001);
  BigDecimal TEN_AMOUNT_ALT = BigDecimal.TEN;
}
