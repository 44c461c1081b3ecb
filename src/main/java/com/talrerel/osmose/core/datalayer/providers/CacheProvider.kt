package com.talrerel.osmose.core.datalayer.providers

import com.talrerel.osmose.core.datalayer.providers.cache.CatalogProvider
import com.talrerel.osmose.core.datalayer.providers.cache.DocumentProvider
import com.talrerel.osmose.core.datalayer.providers.cache.EcolixOptionProvider
import com.talrerel.osmose.core.datalayer.providers.cache.LangProvider
import com.talrerel.osmose.core.datalayer.providers.cache.OptionItemProvider
import com.talrerel.osmose.core.datalayer.providers.cache.OptionProvider
import com.talrerel.osmose.core.datalayer.providers.cache.PriceConfigurationLinkProvider
import com.talrerel.osmose.core.datalayer.providers.cache.PriceConfigurationProvider
import com.talrerel.osmose.core.datalayer.providers.cache.ProductSheetFieldProvider
import com.talrerel.osmose.core.datalayer.providers.cache.target.overrides.LocationOverrideProvider
import com.talrerel.osmose.core.datalayer.providers.cache.target.overrides.ZoneOverrideProvider

/**
 * The downloaded catalog, read through one provider per kind of data.
 */
interface CacheProvider : BaseProvider {
    fun catalogs(): CatalogProvider

    fun documents(): DocumentProvider

    fun productSheetFields(): ProductSheetFieldProvider

    fun ecolixOptions(): EcolixOptionProvider

    fun langs(): LangProvider

    fun locationOverrides(): LocationOverrideProvider

    fun options(): OptionProvider

    fun optionItems(): OptionItemProvider

    fun priceConfigurations(): PriceConfigurationProvider

    fun priceConfigurationLinks(): PriceConfigurationLinkProvider

    fun zoneOverrides(): ZoneOverrideProvider
}
