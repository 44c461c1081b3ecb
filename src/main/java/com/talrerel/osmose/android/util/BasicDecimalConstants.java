/*
 * Shared BigDecimal constants for zero and one hundred, declared on an interface.
 */
package com.talrerel.osmose.android.util;

import java.math.BigDecimal;

public interface BasicDecimalConstants {
  BigDecimal ZERO_VALUE = BigDecimal.ZERO;
  BigDecimal HUNDRED_VALUE = new BigDecimal(100);
}
