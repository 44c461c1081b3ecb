/*
 * Returns one DataResult for a whole list of PriceConfigurableInfo entries. The list is passed in
 * a single call.
 */
package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.model.objects.server.PriceConfigurableInfo

interface PriceConfigurationLinkProvider {
    fun resultsFor(configurablesInfo: List<PriceConfigurableInfo>): DataResult
}
