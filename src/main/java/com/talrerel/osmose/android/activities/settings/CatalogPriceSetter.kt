/*
 * Stores a new price coefficient for the given catalog, turning the incoming Double into a
 * BigDecimal first.
 */
package com.talrerel.osmose.android.activities.settings

import android.content.Context
import com.talrerel.osmose.android.util.ResourcesUtils
import com.talrerel.osmose.core.model.objects.server.Catalog
import java.math.BigDecimal

internal class CatalogPriceSetter(
    private val catalog: Catalog
) : (Context, Double) -> Unit {
  override fun invoke(context: Context, newValue: Double) {
    // BigDecimal(Double) keeps the exact binary value, so 0.1 arrives with its long binary
    // expansion.
    ResourcesUtils.setPriceCoefficient(
        context,
        catalog,
        BigDecimal(newValue)
    )
  }
}
