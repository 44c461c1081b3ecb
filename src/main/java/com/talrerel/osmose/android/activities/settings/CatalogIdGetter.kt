/*
 * Reads, for the given catalog, the boolean app parameter kept under that catalog's
 * default-currency key.
 */
package com.talrerel.osmose.android.activities.settings

import android.content.Context
import com.talrerel.osmose.android.util.TalrerelPreferences
import com.talrerel.osmose.core.model.objects.server.Catalog

internal class CatalogIdGetter(
    private val catalog: Catalog
) : (Context) -> Boolean? {
  /**
   * The nullable result is passed through unchanged to the caller.
   */
  override fun invoke(context: Context): Boolean? = TalrerelPreferences.getBooleanAppParameter(
      context,
      TalrerelPreferences.keyForCatalogDefaultCurrency(catalog)
  )
}
