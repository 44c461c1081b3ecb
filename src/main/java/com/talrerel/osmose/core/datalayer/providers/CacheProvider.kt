/*
 * Each accessor takes no arguments and returns a provider; that provider's methods choose the
 * rows. Most of them return a DataResult whose columns are read by position, so any change to a
 * provider's column order must be matched wherever those rows are read.
 */
package com.talrerel.osmose.core.datalayer.providers

import com.talrerel.osmose.core.datalayer.providers.cache.AssemblyLinkProvider
import com.talrerel.osmose.core.datalayer.providers.cache.AssemblyThemeLinkProvider
import com.talrerel.osmose.core.datalayer.providers.cache.CatalogProvider
import com.talrerel.osmose.core.datalayer.providers.cache.CategoryProvider
import com.talrerel.osmose.core.datalayer.providers.cache.CollectionProvider
import com.talrerel.osmose.core.datalayer.providers.cache.DressingThemeLinkProvider
import com.talrerel.osmose.core.datalayer.providers.cache.DressingThemeProvider
import com.talrerel.osmose.core.datalayer.providers.cache.DynamicFieldLinkProvider
import com.talrerel.osmose.core.datalayer.providers.cache.FurnitureProvider
import com.talrerel.osmose.core.datalayer.providers.cache.FurnitureVariantLinkProvider
import com.talrerel.osmose.core.datalayer.providers.cache.ServerCaptureProvider
import com.talrerel.osmose.core.datalayer.providers.cache.AssemblyLocationProvider
import com.talrerel.osmose.core.datalayer.providers.cache.StructureProvider
import com.talrerel.osmose.core.datalayer.providers.cache.ZoneProvider
import com.talrerel.osmose.core.datalayer.providers.cache.PredefinedProjectProvider
import com.talrerel.osmose.core.datalayer.providers.cache.ShadeCategoryProvider
import com.talrerel.osmose.core.datalayer.providers.cache.ShadeProvider
import com.talrerel.osmose.core.datalayer.providers.cache.DocumentProvider
import com.talrerel.osmose.core.datalayer.providers.cache.EcolixOptionProvider
import com.talrerel.osmose.core.datalayer.providers.cache.LangProvider
import com.talrerel.osmose.core.datalayer.providers.cache.OptionItemProvider
import com.talrerel.osmose.core.datalayer.providers.cache.OptionProvider
import com.talrerel.osmose.core.datalayer.providers.cache.PriceConfigurationLinkProvider
import com.talrerel.osmose.core.datalayer.providers.cache.PriceConfigurationProvider
import com.talrerel.osmose.core.datalayer.providers.cache.ProductSheetFieldProvider
import com.talrerel.osmose.core.datalayer.providers.cache.UserInfoProvider
import com.talrerel.osmose.core.datalayer.providers.cache.target.overrides.LocationOverrideProvider
import com.talrerel.osmose.core.datalayer.providers.cache.target.overrides.ZoneOverrideProvider

/**
 * The downloaded catalog, read through one provider per kind of data.
 */
interface CacheProvider : BaseProvider {
    /**
     * Rows come either by an optional catalog id or by a foreign key pairing a ForeignKeyType
     * table with a row id.
     */
    fun catalogs(): CatalogProvider

    /**
     * This provider writes as well as reads: markDocumentDownloaded records a download, and the
     * count of documents not yet downloaded depends on that record.
     */
    fun documents(): DocumentProvider

    fun productSheetFields(): ProductSheetFieldProvider

    fun ecolixOptions(): EcolixOptionProvider

    /**
     * The two query overloads differ only by argument type. The catalog overload gives language
     * ids, which the set overload can then turn into names.
     */
    fun langs(): LangProvider

    fun locationOverrides(): LocationOverrideProvider

    fun options(): OptionProvider

    fun optionItems(): OptionItemProvider

    fun priceConfigurations(): PriceConfigurationProvider

    fun priceConfigurationLinks(): PriceConfigurationLinkProvider

    fun zoneOverrides(): ZoneOverrideProvider

    fun userInfos(): UserInfoProvider

    /**
     * categoriesOf with a null parent gives the catalog's root categories; passing a category's id
     * as the parent walks down one level.
     */
    fun categories(): CategoryProvider

    fun collections(): CollectionProvider

    /**
     * fetch in IDS_ONLY mode gives theme ids that can be passed to themeLinks().resultFor.
     */
    fun dressingThemeQueries(): DressingThemeProvider

    fun dynamicFieldLinks(): DynamicFieldLinkProvider

    /**
     * Its accessoryCount returns a Long directly, not a DataResult.
     */
    fun furnitureQueries(): FurnitureProvider

    fun furnitureVariantLinks(): FurnitureVariantLinkProvider

    fun serverCaptures(): ServerCaptureProvider

    /**
     * deleteUnusedThemeLinks deletes rows, unlike the read-only calls.
     */
    fun themeLinks(): DressingThemeLinkProvider

    fun assemblyThemeLinks(): AssemblyThemeLinkProvider

    fun shades(): ShadeProvider

    /**
     * Its accessoryCount counts an assembly's links as a one-row DataResult, whereas
     * furnitureQueries().accessoryCount counts a furniture's own list.
     */
    fun assemblyLinks(): AssemblyLinkProvider

    fun predefinedProjects(): PredefinedProjectProvider

    fun shadeCategories(): ShadeCategoryProvider

    fun structures(): StructureProvider

    /**
     * Rows read by zone id carry only the first nine columns; the fileable and dressing ids come
     * only from zonesOfFileables.
     */
    fun zoneQuery(): ZoneProvider

    /**
     * As with zones, rows read by location id stop before the trailing fileable and assembly ids.
     */
    fun assemblyLocationQuery(): AssemblyLocationProvider
}
