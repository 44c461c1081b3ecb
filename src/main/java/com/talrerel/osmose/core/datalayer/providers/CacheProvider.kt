package com.talrerel.osmose.core.datalayer.providers

import com.talrerel.osmose.core.datalayer.providers.cache.CatalogProvider
import com.talrerel.osmose.core.datalayer.providers.cache.DocumentProvider
import com.talrerel.osmose.core.datalayer.providers.cache.OptionProvider
import com.talrerel.osmose.core.datalayer.providers.cache.PriceConfigurationLinkProvider
import com.talrerel.osmose.core.datalayer.providers.cache.PriceConfigurationProvider
import com.talrerel.osmose.core.datalayer.providers.cache.ProductSheetFieldProvider

/**
 * The downloaded catalog, read through one provider per kind of data.
 */
interface CacheProvider : BaseProvider {
    fun catalogs(): CatalogProvider

    fun documents(): DocumentProvider

    fun productSheetFields(): ProductSheetFieldProvider

    fun options(): OptionProvider

    fun priceConfigurations(): PriceConfigurationProvider

    fun priceConfigurationLinks(): PriceConfigurationLinkProvider
}
