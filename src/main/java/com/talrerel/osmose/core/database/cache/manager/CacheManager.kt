/*
 * Owns the catalog cache database and every cache in it. The Cache enum pairs each cache with the
 * endpoint that fills it and a factory, and init builds one instance per entry into caches.
 * onCreate creates refresh_dates, the DBStateManager tables, then each cache's own tables.
 * onUpgrade drops every table. A download stores chunks through insert and can read lastUpdate and
 * idsAndLastUpdate for each table. Callers reach a single cache through the typed accessors, each
 * of which looks up its enum entry and casts it to a provider interface.
 */
package com.talrerel.osmose.core.database.cache.manager

import com.google.common.base.Optional
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.factory.CacheExternalInterface
import com.talrerel.osmose.core.cache.factory.CacheState
import com.talrerel.osmose.core.cache.factory.DBStateManager
import com.talrerel.osmose.core.database.DatabaseManager
import com.talrerel.osmose.core.database.cache.AssemblyThemeLinkCache
import com.talrerel.osmose.core.database.cache.CatalogCache
import com.talrerel.osmose.core.database.cache.CatalogLangLinkCache
import com.talrerel.osmose.core.database.cache.CollectionCache
import com.talrerel.osmose.core.database.cache.DynamicFieldLinkCache
import com.talrerel.osmose.core.database.cache.ItemCache
import com.talrerel.osmose.core.database.cache.ServerCaptureCache
import com.talrerel.osmose.core.database.cache.ThemeCache
import com.talrerel.osmose.core.database.cache.DocumentsCache
import com.talrerel.osmose.core.database.cache.AssemblyLocationCache
import com.talrerel.osmose.core.database.cache.ShadeCache
import com.talrerel.osmose.core.database.cache.StructureCache
import com.talrerel.osmose.core.database.cache.ZoneCache
import com.talrerel.osmose.core.database.cache.ShadeCategoriesCache
import com.talrerel.osmose.core.database.cache.ThemeLinkCache
import com.talrerel.osmose.core.database.cache.TrendCache
import com.talrerel.osmose.core.database.cache.UserInfosCache
import com.talrerel.osmose.core.database.cache.ZoneLinkCache
import com.talrerel.osmose.core.database.cache._BaseCache
import com.talrerel.osmose.core.database.cache.target.overrides.ZoneOverrideCache
import com.talrerel.osmose.core.database.utils.DBInsertList
import com.talrerel.osmose.core.database.utils.DBResult
import com.talrerel.osmose.core.database.utils.SQLBuilder
import com.talrerel.osmose.core.datalayer.providers.CacheProvider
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
import com.talrerel.osmose.core.datalayer.utils.DownloadMode
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.tools.interfaces.Action1
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import java.util.EnumMap

/**
 * The catalog cache database: one cache per kind of data downloaded from the server, each filling
 * its own tables, plus the refresh_dates table where each table's last update is kept.
 */
class CacheManager : DatabaseManager(), CacheProvider, CacheExternalInterface {

    /** The caches, each with the server endpoint that fills it. */
    enum class Cache(val endpoint: APIEndpoint, internal val factory: (CacheManager) -> _BaseCache) {
        /**
         * Entries built with ItemCache only name a table and list its columns with their data
         * types. The other entries use a dedicated cache class or a named factory. Declaration
         * order matters: init and onCreate both walk the caches in this order.
         */
        ACCESSORIES(APIEndpoint.ACCESSORIES, AccessoryCacheFactory),
        ASSEMBLY_CONFIGURATIONS(APIEndpoint.ASSEMBLY_CONFIGURATIONS, AssemblyConfigurationCacheFactory),
        ASSEMBLY_LINKS(APIEndpoint.ASSEMBLY_LINKS, AssemblyLinkCacheFactory),
        ASSEMBLY_LOCATIONS(APIEndpoint.ASSEMBLY_LOCATIONS, { AssemblyLocationCache(it) }),
        ASSEMBLY_LOCATION_LINKS(APIEndpoint.ASSEMBLY_LOCATION_LINKS, { ItemCache(it, "assembly_location_links", null, listOf("location_id" to DBResult.DataType.LONG, "fileable_id" to DBResult.DataType.LONG, "fileable_type" to DBResult.DataType.STRING)) }),
        ASSEMBLY_THEMES(APIEndpoint.ASSEMBLY_THEMES, { ItemCache(it, "assembly_themes", null, listOf("assembly_id" to DBResult.DataType.LONG, "name" to DBResult.DataType.STRING, "position" to DBResult.DataType.LONG)) }),
        ASSEMBLY_THEME_LINKS(APIEndpoint.ASSEMBLY_THEME_LINKS, { AssemblyThemeLinkCache(it) }),
        CATEGORY_CAPTURES_LINKS(APIEndpoint.CATEGORY_CAPTURES_LINKS, { ItemCache(it, "category_capture_links", null, listOf("category_id" to DBResult.DataType.LONG, "capture_id" to DBResult.DataType.LONG)) }),
        COMPANIES(APIEndpoint.COMPANIES, { ItemCache(it, "companies", null, listOf("name" to DBResult.DataType.STRING)) }),
        DRESSING_CONFIGURATION(APIEndpoint.DRESSING_CONFIGURATION, { ItemCache(it, "dressing_configuration", null, listOf("dressing_id" to DBResult.DataType.LONG)) }),
        DRESSING_SHADE_LINKS(APIEndpoint.DRESSING_SHADE_LINKS, { ItemCache(it, "dressing_shade_link", null, listOf("dressing_id" to DBResult.DataType.LONG, "shade_id" to DBResult.DataType.LONG, "zone_id" to DBResult.DataType.LONG)) }),
        PHOTO_VERSIONS(APIEndpoint.PHOTO_VERSION, PhotoVersionCacheFactory),
        POIS(APIEndpoint.POIS, POICacheFactory),
        PPOIS(APIEndpoint.PPOIS, PPOICacheFactory),
        PREDEFINED_PROJECTS(APIEndpoint.PREDEFINED_PROJECT, PredefinedProjectCacheFactory),
        SHADE_CATEGORIES(APIEndpoint.SHADE_CATEGORIES, { ShadeCategoriesCache(it, DataLayer.DataLayerType.SHADE_CATEGORIES) }),
        SHADE_CATEGORY_LINKS(APIEndpoint.SHADE_CATEGORY_LINKS, { ItemCache(it, "shade_category_links", null, listOf("shade_category_id" to DBResult.DataType.LONG, "shade_id" to DBResult.DataType.LONG)) }),
        STRUCTURES(APIEndpoint.STRUCTURES, { StructureCache(it) }),
        TAGS(APIEndpoint.TAGS, { ItemCache(it, "tags", null, listOf("catalog_id" to DBResult.DataType.LONG, "name" to DBResult.DataType.STRING, "position" to DBResult.DataType.LONG)) }),
        TAG_LINKS(APIEndpoint.TAG_LINKS, { ItemCache(it, "tag_links", null, listOf("tag_id" to DBResult.DataType.LONG, "taggable_id" to DBResult.DataType.LONG, "taggable_type" to DBResult.DataType.STRING)) }),
        VERSION(APIEndpoint.VERSION, { ItemCache(it, "version", null, listOf("version" to DBResult.DataType.LONG)) }),
        ZONES(APIEndpoint.ZONES, { ZoneCache(it) }),
        CATALOGS(APIEndpoint.CATALOGS, { CatalogCache(it) }),
        CATALOG_LANG_LINKS(APIEndpoint.CATALOG_LANG_LINKS, { CatalogLangLinkCache(it) }),
        CATEGORIES(APIEndpoint.CATEGORIES, CategoryCacheFactory),
        COLLECTIONS(APIEndpoint.COLLECTIONS, { CollectionCache(it) }),
        DYNAMIC_FIELD_LINKS(APIEndpoint.DYNAMIC_FIELD_LINKS, { DynamicFieldLinkCache(it) }),
        ECOLIX_CONFIGURATION_MATCHING(APIEndpoint.ECOLIX_CONFIGURATION_MATCHING, EcolixConfigurationMatchingCacheFactory),
        FURNITURES(APIEndpoint.FURNITURES, FurnitureCacheFactory),
        FURNITURE_VARIANTS(APIEndpoint.FURNITURE_VARIANTS, FurnitureVariantCacheFactory),
        FURNITURE_VARIANT_LINKS(APIEndpoint.FURNITURE_VARIANT_LINKS, FurnitureVariantLinkCacheFactory),
        HOMEPAGES(APIEndpoint.HOMEPAGES, HomepageCacheFactory),
        DOCUMENTS(APIEndpoint.DOCUMENTS, { DocumentsCache(it, DataLayer.DataLayerType.DOCUMENTS) }),
        ECOLIX_OPTIONS(APIEndpoint.ECOLIX_OPTIONS, EcolixOptionCacheFactory),
        LANGS(APIEndpoint.LANGS, LangCacheFactory),
        LOCATION_OVERRIDES(APIEndpoint.LOCATION_OVERRIDES, LocationOverrideCacheFactory),
        OPTIONS(APIEndpoint.OPTIONS, OptionCacheFactory),
        OPTION_ITEMS(APIEndpoint.OPTION_ITEM, OptionItemCacheFactory),
        PRICE_CONFIGURATIONS(APIEndpoint.PRICE_CONFIGURATION, PriceConfigurationCacheFactory),
        PRICE_CONFIGURATION_LINKS(APIEndpoint.PRICE_CONFIGURATION_LINK, PriceConfigurationLinkCacheFactory),
        PRODUCT_SHEET_FIELDS(APIEndpoint.PRODUCT_SHEET_FIELDS, ProductSheetFieldCacheFactory),
        SERVER_CAPTURES(APIEndpoint.SERVER_CAPTURES, { ServerCaptureCache(it) }),
        SHADES(APIEndpoint.SHADES, { ShadeCache(it, null) }),
        THEMES(APIEndpoint.THEMES, { ThemeCache(it) }),
        THEME_LINKS(APIEndpoint.THEME_LINKS, { ThemeLinkCache(it, null) }),
        TRENDS(APIEndpoint.TRENDS, { TrendCache(it) }),
        USER_INFOS(APIEndpoint.USER_INFOS, { UserInfosCache(it, DataLayer.DataLayerType.USER_INFOS) }),
        ZONE_LINKS(APIEndpoint.ZONE_LINKS, { ZoneLinkCache(it, null) }),
        ZONE_OVERRIDES(APIEndpoint.ZONE_OVERRIDES, { ZoneOverrideCache(it, DataLayer.DataLayerType.TARGET_OVERRIDES) }),
    }

    /**
     * EnumMap iterates in the declaration order of Cache, so the loops in onCreate and empty, and
     * the first lookup in idsAndLastUpdate, all visit the caches in enum order.
     */
    private val caches = EnumMap<Cache, _BaseCache>(Cache::class.java)

    /**
     * Every entry gets its cache when the manager is constructed, which is what lets getCache rely
     * on getValue. Each factory receives this manager as its only argument.
     */
    init {
        for (cache in Cache.values()) {
            caches[cache] = cache.factory(this)
        }
    }

    /**
     * refresh_dates is created first, then the download state tables, then each cache's tables in
     * enum order. onCreate assumes none of them exist yet.
     */
    override fun onCreate() {
        database().execSQL("CREATE TABLE refresh_dates (table_name TEXT PRIMARY KEY ON CONFLICT REPLACE, timestamp INTEGER)")
        DBStateManager.create(database())
        for (cache in caches.values) {
            cache.create()
        }
    }

    /**
     * The cache only holds what the server sends again: an upgrade drops every table, and the
     * helper then creates them anew through [onCreate].
     */
    override fun onUpgrade(oldVersion: Int, newVersion: Int): Boolean {
        // The names are collected first and dropped only after the cursor is closed, so no table
        // is dropped while sqlite_master is still being read.
        val tables = ArrayList<String>()
        // Tables starting with sqlite_ and the android_metadata table are left alone, because
        // SQLite and the Android framework maintain them.
        database().query(
            "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'",
            DBResult.DataType.STRING
        ).use { while (it.moveToNext()) tables.add(it.asStringOrEmpty(0)) }
        for (table in tables) {
            database().execSQL("DROP TABLE IF EXISTS $table")
        }
        return true
    }

    /** Stores one chunk of rows (and update dates) of the given cache, in one transaction. */
    fun insert(cache: CacheInterface, contents: List<DBInsertList>): Completable = Completable.fromAction {
        // Completable.fromAction does nothing until subscribed. The rows of every list in the
        // chunk are written inside one executeInTransaction call. invalidate is reached only if
        // that call returns without throwing, so a chunk that fails to store never invalidates the
        // cache.
        executeInTransaction { database().insert(contents) }
        cache.invalidate()
    }

    /** Keeps the sizes a download expects (its api data and documents), so a resumed download reads them. */
    fun setDocumentSizes(jsonSize: Long, documentsEstimatedSize: Long) =
        DBStateManager.setDownloadSizes(database(), jsonSize, documentsEstimatedSize)

    /** When the given table, or else any table, was last updated from the server; absent before its first download. */
    fun lastUpdate(tableName: Optional<String>): Single<Optional<String>> = Single.fromCallable {
        // MAX always yields one row, even when refresh_dates has no entry. With no table name the
        // result is the latest update of any table. With a name it is that table's own date.
        val request = SQLBuilder.create(100).append("SELECT MAX(timestamp) FROM refresh_dates")
        if (tableName.isPresent) {
            request.whereString("refresh_dates", "table_name", tableName.get())
        }
        // The timestamp is read as a STRING, and use closes the cursor even if reading throws. The
        // empty branch only covers the case where the query returns no row at all.
        database().query(request, DBResult.DataType.STRING).use {
            if (it.moveToNext()) it.asOptString(0) else Optional.absent()
        }
    }

    /** The server ids of the rows the given table holds, as the server's to_remove call is asked about them. */
    fun idsAndLastUpdate(tableName: String): SingleOnSubscribe<List<Long>> = SingleOnSubscribe { emitter ->
        val ids = ArrayList<Long>()
        // first throws NoSuchElementException when no cache uses this table name, so tableName
        // must be one of the caches' tables. The id column then comes from that cache's
        // serverIdColumn.
        val column = caches.values.first { it.tableName() == tableName }.serverIdColumn()
        database().query("SELECT $column FROM $tableName", DBResult.DataType.LONG).use {
            // A NULL value in the id column is read as 0 and added to the list like any other id.
            while (it.moveToNext()) ids.add(it.asLongOrZero(0))
        }
        // The whole list is emitted once all ids are read. The query runs only when a Single built
        // from this source is subscribed.
        emitter.onSuccess(ids)
    }

    /**
     * getValue throws for a missing key, but init fills every Cache entry, so every lookup finds
     * its cache.
     */
    override fun getCache(cacheType: Cache): _BaseCache = caches.getValue(cacheType)

    override fun state(downloadMode: DownloadMode, excludeIgnored: Boolean): CacheState {
        // The cache counts as non-empty when the catalogs query, called with both optional
        // arguments absent, returns at least one row.
        val hasCatalog = catalogs().query(Optional.absent(), Optional.absent()).use { it.moveToNext() }
        // EMPTY takes precedence: documents are checked only once a catalog exists. COMPLETE is
        // returned only when both checks pass.
        return when {
            !hasCatalog -> CacheState.EMPTY
            DataLayer.documentData().needsDocumentDownload(downloadMode, excludeIgnored) -> CacheState.MISSING_DOCUMENTS
            else -> CacheState.COMPLETE
        }
    }

    /** Empties the given cache, or every cache and the update dates; a failure goes to [errorHandler]. */
    override fun empty(specificCacheToEmpty: Optional<Cache>, errorHandler: Action1<Throwable>) {
        // Both branches run inside one executeInTransaction call. Any exception, from a cache or
        // from the delete, is passed to errorHandler instead of escaping to the caller.
        try {
            executeInTransaction {
                if (specificCacheToEmpty.isPresent) {
                    // Emptying a single cache leaves refresh_dates untouched, so that table's last
                    // update date is kept.
                    getCache(specificCacheToEmpty.get()).empty(false)
                } else {
                    caches.values.forEach { it.empty(false) }
                    // Only a full empty clears the update dates. After it, lastUpdate finds no
                    // timestamp for any table.
                    database().execSQL("DELETE FROM refresh_dates")
                }
            }
        } catch (e: Exception) {
            errorHandler.call(e)
        }
    }

    /**
     * Each accessor casts the cache of its entry to the provider it returns. The cast throws
     * ClassCastException if that entry's factory builds a class that does not implement the
     * provider.
     */
    override fun catalogs(): CatalogProvider = getCache(Cache.CATALOGS) as CatalogProvider

    override fun documents(): DocumentProvider = getCache(Cache.DOCUMENTS) as DocumentProvider

    override fun ecolixOptions(): EcolixOptionProvider = getCache(Cache.ECOLIX_OPTIONS) as EcolixOptionProvider

    override fun langs(): LangProvider = getCache(Cache.LANGS) as LangProvider

    override fun locationOverrides(): LocationOverrideProvider =
        getCache(Cache.LOCATION_OVERRIDES) as LocationOverrideProvider

    override fun options(): OptionProvider = getCache(Cache.OPTIONS) as OptionProvider

    override fun optionItems(): OptionItemProvider = getCache(Cache.OPTION_ITEMS) as OptionItemProvider

    override fun priceConfigurations(): PriceConfigurationProvider =
        getCache(Cache.PRICE_CONFIGURATIONS) as PriceConfigurationProvider

    override fun priceConfigurationLinks(): PriceConfigurationLinkProvider =
        getCache(Cache.PRICE_CONFIGURATION_LINKS) as PriceConfigurationLinkProvider

    override fun productSheetFields(): ProductSheetFieldProvider =
        getCache(Cache.PRODUCT_SHEET_FIELDS) as ProductSheetFieldProvider

    override fun zoneOverrides(): ZoneOverrideProvider = getCache(Cache.ZONE_OVERRIDES) as ZoneOverrideProvider

    override fun userInfos(): UserInfoProvider = getCache(Cache.USER_INFOS) as UserInfoProvider

    override fun categories(): CategoryProvider = getCache(Cache.CATEGORIES) as CategoryProvider

    override fun collections(): CollectionProvider = getCache(Cache.COLLECTIONS) as CollectionProvider

    /**
     * THEMES is built as a ThemeCache, so its fetch, emptyThemes and fetchShadeInfo answer these
     * queries.
     */
    override fun dressingThemeQueries(): DressingThemeProvider = getCache(Cache.THEMES) as DressingThemeProvider

    override fun dynamicFieldLinks(): DynamicFieldLinkProvider = getCache(Cache.DYNAMIC_FIELD_LINKS) as DynamicFieldLinkProvider

    override fun furnitureQueries(): FurnitureProvider = getCache(Cache.FURNITURES) as FurnitureProvider

    override fun furnitureVariantLinks(): FurnitureVariantLinkProvider =
        getCache(Cache.FURNITURE_VARIANT_LINKS) as FurnitureVariantLinkProvider

    override fun serverCaptures(): ServerCaptureProvider = getCache(Cache.SERVER_CAPTURES) as ServerCaptureProvider

    override fun assemblyThemeLinks(): AssemblyThemeLinkProvider = getCache(Cache.ASSEMBLY_THEME_LINKS) as AssemblyThemeLinkProvider

    override fun themeLinks(): DressingThemeLinkProvider = getCache(Cache.THEME_LINKS) as DressingThemeLinkProvider

    override fun shades(): ShadeProvider = getCache(Cache.SHADES) as ShadeProvider

    override fun assemblyLinks(): AssemblyLinkProvider = getCache(Cache.ASSEMBLY_LINKS) as AssemblyLinkProvider

    override fun predefinedProjects(): PredefinedProjectProvider = getCache(Cache.PREDEFINED_PROJECTS) as PredefinedProjectProvider

    override fun shadeCategories(): ShadeCategoryProvider = getCache(Cache.SHADE_CATEGORIES) as ShadeCategoryProvider

    /**
     * STRUCTURES is built as a StructureCache, whose resultFor and deleteUnusedStructures serve
     * this provider.
     */
    override fun structures(): StructureProvider = getCache(Cache.STRUCTURES) as StructureProvider

    /**
     * ZONES is built as a ZoneCache, whose zonesOfFileables and zonesByIds serve this provider.
     */
    override fun zoneQuery(): ZoneProvider = getCache(Cache.ZONES) as ZoneProvider

    /**
     * ASSEMBLY_LOCATIONS is built as an AssemblyLocationCache, which must implement
     * AssemblyLocationProvider for this cast to succeed.
     */
    override fun assemblyLocationQuery(): AssemblyLocationProvider = getCache(Cache.ASSEMBLY_LOCATIONS) as AssemblyLocationProvider
}
