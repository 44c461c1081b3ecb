package com.talrerel.osmose.android.util

import java.math.BigDecimal

/**
 * Bounds of a catalog's price coefficient in the settings: above zero, up to the largest value of
 * its row (three integer digits, two decimals).
 */
object ConfigPrice {
    @JvmField val PRICE_COEFF_MIN = BigDecimal("0.01")
    @JvmField val PRICE_COEFF_MAX = BigDecimal("999.99")
}
