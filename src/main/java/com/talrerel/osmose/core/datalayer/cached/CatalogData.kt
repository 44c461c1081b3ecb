/*
 * Reads catalog rows from the cached catalog provider, turns each row into a Catalog and keeps up
 * to 50 of them in an in-memory Guava cache keyed by catalog id. The blocking readers query the
 * provider cursor and pass rows to extractCatalogNoStore, which returns the cached object when the
 * id is already known and otherwise builds one column by column, pulling product sheet fields and
 * documents from other data layers. extractCatalog also stores what it built, while getCatalogNow
 * lets the cache loader store it. The two FlowableOnSubscribe classes run these blocking reads
 * when a subscriber attaches. The ids that mainCatalog remembers are cleared together with the
 * cache on invalidation.
 */
package com.talrerel.osmose.core.datalayer.cached

import com.google.common.base.Optional
import com.google.common.base.Splitter
import com.google.common.cache.CacheBuilder
import com.google.common.collect.Lists
import com.google.common.collect.Maps
import com.google.common.collect.Sets
import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.datalayer.exceptions.DataLayerException
import com.talrerel.osmose.core.datalayer.providers.cache.CatalogProvider
import com.talrerel.osmose.core.datalayer.providers.cache.CatalogProvider.ForeignKeyType
import com.talrerel.osmose.core.util.Pair2
import com.talrerel.osmose.core.enums.PhotoStyle
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.catalog.MeasurementSystem
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs
import com.talrerel.osmose.core.model.objects.runtime.TranslationChoice
import com.talrerel.osmose.core.model.objects.server.AbstractItem
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Catalog.CatalogTempData
import com.talrerel.osmose.core.model.objects.server.ProductSheetField
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

class CatalogData(instance: DataLayer) : BaseDataLayer(instance) {
    /**
     * Emits at most one catalog and then completes. getCatalogNow wraps every lookup failure in
     * DataLayerException, and that exception is swallowed here, so an unknown id or a failed row
     * read gives an empty, completed flow. Only exceptions from the emitter calls themselves reach
     * onError.
     */
    class SingleCatalogSubscribe internal constructor(
        private val catalogData: CatalogData,
        private val catalogId: Long
    ) : FlowableOnSubscribe<Catalog> {
        @Throws(Exception::class)
        override fun subscribe(
            subscriber: FlowableEmitter<Catalog>
        ) {
            try {
                var catalog: Catalog? = null
                try {
                    catalog = catalogData.getCatalogNow(catalogId)
                } catch (e: DataLayerException) {
                    // An unknown catalog completes without emitting anything
                }
                // A catalog found after the subscriber cancelled is dropped, and no further
                // signals are sent.
                if (catalog != null && !subscriber.isCancelled) {
                    subscriber.onNext(catalog)
                }
                if (!subscriber.isCancelled) {
                    subscriber.onComplete()
                }
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }

    /**
     * Loads the whole list with getCatalogsNow before the first emission, so a load failure
     * reaches onError with nothing emitted. Cancellation is checked before each item and ends the
     * loop early without onComplete.
     */
    class AllCatalogsSubscribe internal constructor(
        private val catalogData: CatalogData,
        private val onlySearchCompatibles: Boolean
    ) : FlowableOnSubscribe<Catalog> {
        @Throws(Exception::class)
        override fun subscribe(
            subscriber: FlowableEmitter<Catalog>
        ) {
            try {
                val catalogs = catalogData.getCatalogsNow(onlySearchCompatibles)
                for (catalog in catalogs) {
                    if (subscriber.isCancelled) {
                        break
                    }
                    subscriber.onNext(catalog)
                }
                if (!subscriber.isCancelled) {
                    subscriber.onComplete()
                }
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }

    /**
     * Filled by the getCatalogNow loader and by extractCatalog, and read by extractCatalogNoStore
     * to skip rebuilding. Guava evicts entries once more than 50 ids are held.
     */
    private val cachedCatalogs = CacheBuilder.newBuilder().maximumSize(50).build<Long, Catalog>()
    /**
     * Ids remembered by mainCatalog, one for each mode. Absent means not resolved yet; a null
     * result is never remembered, so that case queries the provider again on every call.
     */
    private var uniqueCatalogId = Optional.absent<Long>()
    private var firstCatalogId = Optional.absent<Long>()

    /**
     * Clears the catalog cache and both remembered ids along with the base invalidation.
     */
    override fun invalidate() {
        super.invalidate()
        invalidateCachedCatalogs()
    }

    /**
     * The ids are reset together with the cache so that mainCatalog queries again instead of
     * looking up an id through an emptied cache.
     */
    fun invalidateCachedCatalogs() {
        cachedCatalogs.invalidateAll()
        firstCatalogId = Optional.absent<Long>()
        uniqueCatalogId = Optional.absent<Long>()
    }

    private fun provider(): CatalogProvider {
        return dataLayer.cached.catalogs()
    }

    /**
     * With a catalog, its own search flag decides. Without one, the result is true when any stored
     * catalog has search enabled; this path builds and caches every catalog row.
     */
    fun isSearchEnabled(catalog: Optional<Catalog>): Boolean {
        if (catalog.isPresent()) {
            return catalog.get().searchConfiguration().isSearchEnabled
        } else {
            val catalogs = getCatalogsNow(true)
            return !catalogs.isEmpty()
        }
    }

    /**
     * Example: the provider returns rows A then B. With onlyUnique false, A is returned and its id
     * kept in firstCatalogId. With onlyUnique true, null is returned and nothing is kept. With a
     * single row, both modes return it. Once an id is remembered, the lookup goes through
     * getCatalogNow, which throws DataLayerException rather than returning null if that catalog
     * can no longer be loaded.
     */
    fun mainCatalog(onlyUnique: Boolean): Catalog? {
        if (onlyUnique && uniqueCatalogId.isPresent()) {
            return getCatalogNow(uniqueCatalogId.get())
        } else if (!onlyUnique && firstCatalogId.isPresent()) {
            return getCatalogNow(firstCatalogId.get())
        } else {
            var catalog: Catalog? = null
            provider().query(
                Optional.absent<Long>(), Optional.absent<Pair2<ForeignKeyType, Long>>()
            ).use {
                if (it.moveToNext()) {
                    // extractCatalog also puts the catalog in the cache, so the remembered id
                    // usually resolves later without a query.
                    catalog = extractCatalog(it, CatalogTempData())
                    if (onlyUnique && it.moveToNext()) {  //We only want to return only if we have a single catalog
                        catalog = null
                    }
                }
            }
            if (catalog != null) {
                if (onlyUnique) {
                    uniqueCatalogId = Optional.of(catalog!!.id)
                } else {
                    firstCatalogId = Optional.of(catalog!!.id)
                }
            }
            return catalog
        }
    }

    /** The stored catalogs, only those whose search is enabled when asked. */
    fun forSelf(onlySearchCompatibles: Boolean): Flowable<Catalog> =
        Flowable.create(AllCatalogsSubscribe(this, onlySearchCompatibles), BackpressureStrategy.BUFFER)

    /** The catalog of this id, or nothing when none is stored under it. */
    fun get(catalogId: Long): Flowable<Catalog> =
        Flowable.create(SingleCatalogSubscribe(this, catalogId), BackpressureStrategy.BUFFER)

    /**
     * A cache hit returns directly. On a miss, the loader queries by id and builds the catalog
     * with extractCatalogNoStore, and Guava stores the loaded value. A missing row makes the
     * loader return null, which Guava's cache rejects with an exception. That exception and any
     * build failure are rethrown as DataLayerException, so this method never returns null.
     */
    fun getCatalogNow(catalogId: Long): Catalog {
        try {
            return cachedCatalogs.get(
                catalogId
            ) {
                provider().query(
                    Optional.of(catalogId),
                    Optional.absent<Pair2<ForeignKeyType, Long>>()
                ).use {
                    // return@get leaves only the loader lambda, and its value becomes the cached
                    // entry.
                    return@get if (it.moveToNext())
                        extractCatalogNoStore(it, CatalogTempData())
                    else
                        null
                }
            }
        } catch (e: Exception) {
            throw DataLayerException("Cannot find catalog for id $catalogId", e)
        }
    }

    /**
     * Every row is built and cached, including rows later filtered out. The same CatalogTempData
     * is passed for each row, and extractCatalogNoStore sets its fields again for each row not
     * already cached.
     */
    fun getCatalogsNow(onlySearchCompatibles: Boolean): List<Catalog> {
        val catalogs = Lists.newArrayList<Catalog>()
        provider().query(
            Optional.absent<Long>(), Optional.absent<Pair2<ForeignKeyType, Long>>()
        ).use { cursor ->
            val catalogTempData = CatalogTempData()
            while (cursor.moveToNext()) {
                val catalog = extractCatalog(cursor, catalogTempData)
                // With onlySearchCompatibles false, every catalog is kept. Otherwise only those
                // whose search configuration is enabled are kept.
                if (!onlySearchCompatibles || catalog.searchConfiguration().isSearchEnabled) {
                    catalogs.add(catalog)
                }
            }
        }
        return catalogs
    }

    /**
     * Returns the first catalog the provider links to this category id through the CATEGORIES
     * foreign key, or null when none matches.
     */
    fun getCatalogOfCategory(categoryId: Long): Catalog? {
        return getCatalogForId(categoryId, ForeignKeyType.CATEGORIES)
    }

    /**
     * Only the first matching row is used, and it is cached through extractCatalog.
     */
    private fun getCatalogForId(id: Long, foreignKeyType: ForeignKeyType): Catalog? {
        provider().query(
            Optional.absent<Long>(), Optional.of<Pair2<ForeignKeyType, Long>>(Pair2(foreignKeyType, id))
        ).use {
            return if (it.moveToNext())
                extractCatalog(it, CatalogTempData())
            else
                null
        }
    }

    /**
     * Reads column 0 first, and a cached catalog for that id is returned without reading any other
     * column. Otherwise columns 1 to 70 are read at fixed positions, so the provider query must
     * keep this column order; inserting or moving a column shifts every field after it.
     */
    private fun extractCatalogNoStore(
        cursor: DataResult,
        catalogTempData: Catalog.CatalogTempData
    ): Catalog {
        catalogTempData.id = cursor.asLongOrZero(0)
        val cachedCatalog = cachedCatalogs.getIfPresent(catalogTempData.id)
        return if (cachedCatalog == null) {
            catalogTempData.name = cursor.asStringOrEmpty(1)
            catalogTempData.shortName = cursor.asStringOrEmpty(2)
            catalogTempData.description = cursor.asStringOrEmpty(3)
            catalogTempData.furnitureDescriptionTabs = Lists.newArrayList<FurnitureDescTabs.ServerTabs>()
            // Guava's Splitter keeps empty parts here, so "a, b" gives "a" and "b", while an empty
            // column gives one empty string that is still passed to fromValue.
            for (s in Splitter.on(",").trimResults().split(cursor.asStringOrEmpty(4))) {
                catalogTempData.furnitureDescriptionTabs.add(FurnitureDescTabs.ServerTabs.fromValue(s))
            }
            val catalogVisionModeName = cursor.asStringOrEmpty(5)
            // An empty column maps to USE_COMPANY_VALUE instead of being passed to fromValue.
            if (catalogVisionModeName.isEmpty()) {
                catalogTempData.visualizationMode = Mode3d.USE_COMPANY_VALUE
            } else {
                catalogTempData.visualizationMode = Mode3d.fromValue(catalogVisionModeName)
            }
            catalogTempData.companyId = cursor.asIntOrZero(6)
            catalogTempData.catalogThumbnailPhotoStyle = PhotoStyle.fromValue(cursor.asStringOrEmpty(7))
            catalogTempData.categoryPhotoStyle = PhotoStyle.fromValue(cursor.asStringOrEmpty(8))
            catalogTempData.accessoriesPhotoStyle = PhotoStyle.fromValue(cursor.asStringOrEmpty(9))
            catalogTempData.shadesPhotoStyle = PhotoStyle.fromValue(cursor.asStringOrEmpty(10))
            catalogTempData.shadeCategoriesPhotoStyle = PhotoStyle.fromValue(cursor.asStringOrEmpty(11))
            catalogTempData.xDimensionName = cursor.asStringOrEmpty(12)
            catalogTempData.yDimensionName = cursor.asStringOrEmpty(13)
            catalogTempData.zDimensionName = cursor.asStringOrEmpty(14)
            catalogTempData.currency = cursor.asStringOrEmpty(15)
            catalogTempData.primaryCategoryId = cursor.asLongOrZero(16)
            catalogTempData.secondaryCategoryId = cursor.asLongOrZero(17)
            catalogTempData.displayDatasheet = cursor.asBoolOrFalse(18)
            catalogTempData.displayExtendedCells = cursor.asBoolOrFalse(19)
            catalogTempData.defaultPriceCoefficient = cursor.asBigDecimalOrZero(20)
            // The option columns use the OrNull readers, so a missing value stays null rather than
            // becoming an empty string or zero.
            catalogTempData.optionString1 = cursor.asStringOrNull(21)
            catalogTempData.optionString2 = cursor.asStringOrNull(22)
            catalogTempData.optionString3 = cursor.asStringOrNull(23)
            catalogTempData.optionString4 = cursor.asStringOrNull(24)
            catalogTempData.optionString5 = cursor.asStringOrNull(25)
            catalogTempData.optionNumber1 = cursor.asStringOrNull(26)
            catalogTempData.optionNumber2 = cursor.asStringOrNull(27)
            catalogTempData.optionNumber3 = cursor.asStringOrNull(28)
            catalogTempData.optionNumber4 = cursor.asStringOrNull(29)
            catalogTempData.optionNumber5 = cursor.asStringOrNull(30)
            // The parametric bounds use the optional BigDecimal reader, so a missing limit stays
            // absent rather than becoming zero.
            catalogTempData.parametricTempData.depthDefault = cursor.asOptBigDecimal(31)
            catalogTempData.parametricTempData.depthMax = cursor.asOptBigDecimal(32)
            catalogTempData.parametricTempData.depthMin = cursor.asOptBigDecimal(33)
            catalogTempData.parametricTempData.heightDefault = cursor.asOptBigDecimal(34)
            catalogTempData.parametricTempData.heightMax = cursor.asOptBigDecimal(35)
            catalogTempData.parametricTempData.heightMin = cursor.asOptBigDecimal(36)
            catalogTempData.parametricTempData.widtDefault = cursor.asOptBigDecimal(37)
            catalogTempData.parametricTempData.widthMax = cursor.asOptBigDecimal(38)
            catalogTempData.parametricTempData.widthMin = cursor.asOptBigDecimal(39)
            catalogTempData.parametricTempData.doorMaximumSize = cursor.asOptBigDecimal(40)
            catalogTempData.parametricTempData.doorMinimumSize = cursor.asOptBigDecimal(41)
            catalogTempData.sortingTempData.accessories = SortingOrder.fromValue(cursor.asStringOrEmpty(42))
            catalogTempData.sortingTempData.assemblyLocations = SortingOrder.fromValue(cursor.asStringOrEmpty(43))
            catalogTempData.sortingTempData.assemblyThemes = SortingOrder.fromValue(cursor.asStringOrEmpty(44))
            catalogTempData.sortingTempData.serverCaptures = SortingOrder.fromValue(cursor.asStringOrEmpty(45))
            catalogTempData.sortingTempData.categories = SortingOrder.fromValue(cursor.asStringOrEmpty(46))
            catalogTempData.sortingTempData.dressingThemes = SortingOrder.fromValue(cursor.asStringOrEmpty(47))
            catalogTempData.sortingTempData.furnitures = SortingOrder.fromValue(cursor.asStringOrEmpty(48))
            catalogTempData.sortingTempData.furnitureVariants = SortingOrder.fromValue(cursor.asStringOrEmpty(49))
            catalogTempData.sortingTempData.shades = SortingOrder.fromValue(cursor.asStringOrEmpty(50))
            catalogTempData.sortingTempData.shadeCategories = SortingOrder.fromValue(cursor.asStringOrEmpty(51))
            catalogTempData.sortingTempData.tags = SortingOrder.fromValue(cursor.asStringOrEmpty(52))
            catalogTempData.sortingTempData.zones = SortingOrder.fromValue(cursor.asStringOrEmpty(53))
            // Each search axis reads an enabled flag followed by an optional display name, in
            // pairs from column 54 to column 67.
            catalogTempData.searchTempData.xSearchEnabled = cursor.asBoolOrFalse(54)
            catalogTempData.searchTempData.xSearchName = cursor.asOptString(55)
            catalogTempData.searchTempData.ySearchEnabled = cursor.asBoolOrFalse(56)
            catalogTempData.searchTempData.ySearchName = cursor.asOptString(57)
            catalogTempData.searchTempData.zSearchEnabled = cursor.asBoolOrFalse(58)
            catalogTempData.searchTempData.zSearchName = cursor.asOptString(59)
            catalogTempData.searchTempData.nameSearchEnabled = cursor.asBoolOrFalse(60)
            catalogTempData.searchTempData.nameSearchName = cursor.asOptString(61)
            catalogTempData.searchTempData.referenceSearchEnabled = cursor.asBoolOrFalse(62)
            catalogTempData.searchTempData.referenceSearchName = cursor.asOptString(63)
            catalogTempData.searchTempData.collectionSearchEnabled = cursor.asBoolOrFalse(64)
            catalogTempData.searchTempData.collectionSearchName = cursor.asOptString(65)
            catalogTempData.searchTempData.providerSearchEnabled = cursor.asBoolOrFalse(66)
            catalogTempData.searchTempData.providerSearchName = cursor.asOptString(67)
            catalogTempData.measurementSystem = MeasurementSystem.fromValue(cursor.asStringOrEmpty(68))
            // Columns 69 and 70 go into TranslationChoice as nullable strings.
            catalogTempData.translationChoice = TranslationChoice(
                cursor.asStringOrNull(69),
                cursor.asStringOrNull(70)
            )
            // Product sheet fields for this catalog id are collected into a map keyed by Long, and
            // its values become the generic search items. Their order follows HashMap iteration,
            // not the row order.
            val result = Maps.newHashMap<Long, ProductSheetField>()
            DataLayer.productSheetFieldData()
                .itemsFor(
                    result,
                    Optional.of<Long>(catalogTempData.id),
                    emptyList()
                )
            catalogTempData.searchTempData.genericItems = Lists.newArrayList<AbstractItem>(result.values)
            // Documents are filled into the new catalog first. Then the first ttf document linked
            // to this id under "catalog" becomes symbolsFont, which is absent when there is none.
            Catalog(catalogTempData).also {
                DataLayer.documentData().fill(it)
                val fonts = DataLayer.documentData().getDocuments(
                    Sets.newHashSet("ttf"),
                    Sets.newHashSet(it.id),
                    "catalog"
                )
                it.symbolsFont = if (fonts.isEmpty()) Optional.absent() else Optional.of(fonts[0])
            }
        } else cachedCatalog
    }

    /**
     * Builds the catalog or reuses the cached one, then puts it under its id. On a cache hit this
     * puts the same object back, which still counts as a fresh write for eviction order.
     */
    private fun extractCatalog(
        cursor: DataResult,
        catalogTempData: Catalog.CatalogTempData
    ): Catalog {
        val catalog = extractCatalogNoStore(cursor, catalogTempData)
        cachedCatalogs.put(catalog.id, catalog)
        return catalog
    }
}
