/*
 * Reads the given catalog's price coefficient through ResourcesUtils and hands it back as a
 * Double.
 */
package com.talrerel.osmose.android.activities.settings

import android.content.Context
import com.talrerel.osmose.android.util.ResourcesUtils
import com.talrerel.osmose.core.model.objects.server.Catalog

internal class CatalogValueGetter(
    private val catalog: Catalog
) : (Context) -> Double {
  /**
   * The conversion lets callers that work in Double read the coefficient.
   */
  override fun invoke(context: Context): Double =
      ResourcesUtils.getPriceCoefficient(
          context,
          catalog
      ).toDouble()
}
