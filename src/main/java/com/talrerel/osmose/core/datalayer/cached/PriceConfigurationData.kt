/*
 * Attaches price configurations to price-configurable items. fill asks the price configuration
 * link layer for each item's configuration ids and resolves every id through fromId. fromId serves
 * from a bounded in-memory cache and queries the cached provider on a miss. invalidate clears that
 * cache too, so configurations read before invalidation are not returned afterwards.
 */
package com.talrerel.osmose.core.datalayer.cached

import com.google.common.cache.CacheBuilder
import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.datalayer.providers.CacheProvider
import com.talrerel.osmose.core.model.enums.prices.Application
import com.talrerel.osmose.core.model.enums.prices.Variable
import com.talrerel.osmose.core.model.interfaces.PriceConfigurable
import com.talrerel.osmose.core.model.objects.server.PriceConfiguration
import java.util.concurrent.ExecutionException

/** DataLayer for [PriceConfiguration]. */
public class PriceConfigurationData public constructor(
    instance: DataLayer
) : BaseDataLayer(instance) {
    /**
     * Holds up to 100 configurations keyed by id. Entries evicted beyond that limit are reloaded
     * from the provider on the next request.
     */
    private val cachedPriceConfig = CacheBuilder.newBuilder().maximumSize(100L).build<Long, PriceConfiguration>()

    override fun invalidate() {
        super.invalidate()
        cachedPriceConfig.invalidateAll()
    }

    /** Fill all dependencies. */
    public fun fill(
        priceConfigurables: Collection<PriceConfigurable>,
        notifyConfigurables: Boolean
    ) {
        // The cast requires the layer registered for PRICE_CONFIGURATION_LINKS to be a
        // PriceConfigurationLinkData; any other type throws ClassCastException.
        val linkData = dataLayer.dataLayerOf(DataLayer.DataLayerType.PRICE_CONFIGURATION_LINKS) as PriceConfigurationLinkData
        val ids = linkData.priceConfigurationIdsOf(priceConfigurables)
        for (priceConfigurable in priceConfigurables) {
            // Clearing first lets fill run again on the same items without duplicating their
            // configurations.
            priceConfigurable.priceConfigurations().clear()

            // Add price config, if present.
            val priceConfigurableId = priceConfigurable.priceConfigurableInfo().id()
            // Every configurable needs an entry for its id in the link result; a missing one
            // throws NullPointerException through !!.
            val priceConfigId = ids.priceConfigurationsByTargetId[priceConfigurableId]!!
            for (priceConfigurationId in priceConfigId) {
                priceConfigurable.priceConfigurations()
                    .add(fromId(priceConfigurationId.toLong()))
                // One notification is sent per configuration added, so an item with two
                // configurations is reported twice.
                if (notifyConfigurables) {
                    priceConfigurable.configuration().prices().configurables()
                        .notifyItemAdded(priceConfigurable)
                }
            }
        }
    }

    /** Create price config from given id. */
    private fun fromId(priceConfigurationId: Long): PriceConfiguration {
        try {
            // The loader runs only on a cache miss. Guava does not store a load that throws, so an
            // id with no row is queried again on every call.
            return cachedPriceConfig.get(priceConfigurationId) {
                val r = getDataLayer(this).priceConfigurations().resultFor(priceConfigurationId)
                val configuration: PriceConfiguration?
                try {
                    configuration = if (r.moveToNext()) extractPriceConfigurationNoCache(this, r) else null
                } finally {
                    r.close()
                }
                configuration ?: throw NullPointerException("Cannot find price configuration for id $priceConfigurationId")
            }
        } catch (e: ExecutionException) {
            // A checked failure from the cache is rethrown as IllegalArgumentException naming the
            // id.
            throw IllegalArgumentException("Cannot retrieve price configuration for id $priceConfigurationId", e)
        }
    }

    private companion object {
        /** Create price config from result. */
        private fun extractPriceConfigurationNoCache(data: PriceConfigurationData,
                                              r: DataResult): PriceConfiguration {
            return PriceConfiguration(
                r.asLongOrZero(0),
                Variable.fromValue(r.asStringOrEmpty(1)),
                Application.fromValue(r.asStringOrEmpty(2))
            )
        }

        private fun getDataLayer(v1: PriceConfigurationData): CacheProvider {
            return v1.dataLayer.cached
        }
    }
}
