package com.talrerel.osmose.android.util

import java.math.BigDecimal

/**
 * Bounds of the AR tracking filters' settings: from zero to the largest value their settings
 * rows take (three integer digits for the cut-off frequencies and betas, two for the derivative
 * cut-offs, three decimals).
 */
object ConfigAR {
    @JvmField val ROTATION_FILTER_MINCUTOFF_MIN: BigDecimal = BigDecimal.ZERO
    @JvmField val ROTATION_FILTER_MINCUTOFF_MAX = BigDecimal("999.999")
    @JvmField val ROTATION_FILTER_BETA_MIN: BigDecimal = BigDecimal.ZERO
    @JvmField val ROTATION_FILTER_BETA_MAX = BigDecimal("999.999")
    @JvmField val ROTATION_FILTER_DCUTOFF_MIN: BigDecimal = BigDecimal.ZERO
    @JvmField val ROTATION_FILTER_DCUTOFF_MAX = BigDecimal("99.999")
    @JvmField val TRANSLATION_FILTER_MINCUTOFF_MIN: BigDecimal = BigDecimal.ZERO
    @JvmField val TRANSLATION_FILTER_MINCUTOFF_MAX = BigDecimal("999.999")
    @JvmField val TRANSLATION_FILTER_BETA_MIN: BigDecimal = BigDecimal.ZERO
    @JvmField val TRANSLATION_FILTER_BETA_MAX = BigDecimal("999.999")
    @JvmField val TRANSLATION_FILTER_DCUTOFF_MIN: BigDecimal = BigDecimal.ZERO
    @JvmField val TRANSLATION_FILTER_DCUTOFF_MAX = BigDecimal("99.999")
}
