/*
 * Looks up, for a batch of price-configurable objects, which price configuration ids are linked to
 * each one. It builds an info object per input and pre-fills a result map with an empty list per
 * id. It then reads the cached link rows and appends each linked id to its target's list.
 */
package com.talrerel.osmose.core.datalayer.cached

import com.google.common.collect.Lists
import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.model.interfaces.PriceConfigurable
import com.talrerel.osmose.core.model.objects.server.PriceConfigurableInfo
import com.talrerel.osmose.core.tools.Pair

class PriceConfigurationLinkData constructor(instance: DataLayer) :
    BaseDataLayer(instance) {

    fun priceConfigurationIdsOf(configurables: Collection<PriceConfigurable>):
            PriceConfigurationLinksResults {
        val configurableInfos =
            Lists.newArrayListWithCapacity<PriceConfigurableInfo>(configurables.size)
        for (configurable in configurables) {
            configurableInfos.add(configurable.priceConfigurableInfo())
        }

        // Every requested id gets an empty list first, so targets without links still appear in
        // the results with no entries.
        val results = PriceConfigurationLinksResults(configurableInfos)
        val cursor = dataLayer.cached.priceConfigurationLinks().resultsFor(
            configurableInfos
        )
        try {
            while (cursor.moveToNext()) {
                // Column 0 holds the target id, column 1 the linked price configuration id
                val linkResult = Pair(cursor.asLongOrZero(0), cursor.asLongOrZero(1))
                // Relies on each row's target id being one of the requested ids, since the map
                // entry is dereferenced with !!.
                results.priceConfigurationsByTargetId[linkResult.first]!!
                    .add(linkResult.second)
            }
        } finally {
            cursor.close()
        }
        return results
    }

    class PriceConfigurationLinksResults internal constructor(configurableInfos: List<PriceConfigurableInfo>) {
        internal val priceConfigurationsByTargetId: MutableMap<Long, MutableList<Long>> =
            mutableMapOf()

        init {
            for (info in configurableInfos) {
                // Infos sharing an id end up with a single list, because a later put replaces the
                // earlier one.
                priceConfigurationsByTargetId[info.id()] = Lists.newArrayList()
            }
        }
    }
}
