/*
 * Reads furniture rows from the cached database and turns them into Furniture objects, mostly
 * emitted as Flowables that run on the computation scheduler. Each public getter builds Optional
 * filters and passes them to databaseResultFor, which reloads the multimeuble setting and opens a
 * query result. Rows then go through extractFurniture, usually inside a Batcher that calls
 * fillExtraData on each group of 100 so linked data comes from the other data layers in bulk.
 * extractFurniture reads the multimeubleEnabled flag that databaseResultFor has just set, so the
 * query must be opened before rows are mapped. Per-catalog search field lists are cached
 * separately and cleared by invalidate, and a nested loader builds the ecolix debug report.
 */
package com.talrerel.osmose.core.datalayer.cached

import com.google.common.base.Optional
import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.google.common.collect.Lists
import com.google.common.collect.Maps
import com.google.common.collect.Sets
import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.datalayer.utils.Batcher
import com.talrerel.osmose.core.datalayer.utils.FillMode
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.furniture.CollisionStatus
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureFields
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.Collections
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException

/**
 * Data layer over the cached furniture tables, holding two pieces of shared state: the multimeuble
 * flag, which is refreshed on every query and read during row mapping, and the per-catalog search
 * field cache.
 */
class FurnitureData(instance: DataLayer) : BaseDataLayer(instance) {
    /**
     * Passed unchanged to furnitureQueries().select, which applies it to the query.
     */
    enum class RoomRule {
        EXCLUDE_ROOMS,
        INCLUDE_ROOMS
    }

    /**
     * Applied only by UniqueDisplayableFilter in getFurnituresInternal: ALL keeps every unique
     * row, and ONLY_DISPLAYABLE also drops furniture whose isDisplayable is false.
     */
    enum class DisplayableRule {
        ALL,
        ONLY_DISPLAYABLE
    }

    /**
     * Alias of the inherited dataLayer, used to reach the cached query objects, also from the
     * nested EcolixResultsLoader.
     */
    private val databaseOf
        get() = dataLayer

    /**
     * Written by databaseResultFor before each query and read by extractFurniture to decide
     * whether rooms count as displayable, so it holds the setting as of the most recent query.
     */
    private var multimeubleEnabled: Boolean = false

    /**
     * Search fields keyed by catalog id; the Guava cache evicts entries beyond 50.
     */
    private val cachedSearchFields: Cache<Long, FurnitureFields>

    init {
        this.cachedSearchFields = CacheBuilder.newBuilder().maximumSize(50L).build()
    }

    /**
     * Clears the search field cache along with the base state, so the next availableSearchFields
     * call rebuilds the fields from current configuration and statistics.
     */
    override fun invalidate() {
        super.invalidate()
        cachedSearchFields.invalidateAll()
    }

    /**
     * Computes the fields through loadSearchFields at most once per catalog id while cached. A
     * null catalog gives an empty list, which is not cached. Checked exceptions from the loader
     * reach here wrapped in ExecutionException and are rethrown as IllegalArgumentException naming
     * the catalog id.
     */
    @Throws(IllegalArgumentException::class)
    fun availableSearchFields(catalog: Catalog?): FurnitureFields {
        if (catalog == null) {
            return FurnitureFields(emptyList())
        }
        try {
            return this.cachedSearchFields.get(
                catalog.id,
                Callable<FurnitureFields> { this.loadSearchFields(catalog) })
        } catch (e: ExecutionException) {
            throw IllegalArgumentException(
                "Could not find search fields for catalog " + catalog.id,
                e
            )
        }
    }

    /**
     * Collects enabled fields in the order name, reference, collection, provider, x, y, z, then
     * generic items. A lone field is replaced by the simple search field, several fields get it
     * appended, and none stays empty. The list is then reversed. Example: with name and reference
     * enabled and nothing else, the list [name, reference, simple] is returned as [simple,
     * reference, name]. With only name enabled, the result is [simple].
     */
    private fun loadSearchFields(catalog: Catalog): FurnitureFields {
        val fields = Lists.newArrayList<FurnitureField>()
        val configuration = catalog.searchConfiguration()
        if (configuration.nameItem.searchType()
                .isEnabled
        ) {
            fields.add(FurnitureField.from(configuration.nameItem))
        }
        if (configuration.referenceItem.searchType()
                .isEnabled
        ) {
            fields.add(FurnitureField.from(configuration.referenceItem))
        }
        // use closes the statistics result. Only the first row is read; with no row, just the
        // name, reference and generic fields can be offered.
        databaseOf.cached.furnitureQueries().searchStatistics().use { stats ->
            if (stats.moveToNext()) {
                // Columns 0 and 1 must be positive for the collection and provider fields, and
                // asLongOrZero makes a missing value count as 0, which hides that field.
                val e: DataResult = stats
                if (configuration.collectionItem.searchType()
                        .isEnabled && e.asLongOrZero(0) > 0
                ) {
                    fields.add(FurnitureField.from(configuration.collectionItem))
                }
                if (configuration.providerItem.searchType()
                        .isEnabled && e.asLongOrZero(1) > 0
                ) {
                    fields.add(FurnitureField.from(configuration.providerItem))
                }
                // Columns 2 to 7 are min/max pairs for x, y and z in that order, and a dimension
                // field is offered only when both of its bounds are present.
                val minOpt = e.asOptBigDecimal(2)
                val maxOpt = e.asOptBigDecimal(3)
                val minHeight = e.asOptBigDecimal(4)
                val maxHeight = e.asOptBigDecimal(5)
                val minDepth = e.asOptBigDecimal(6)
                val maxDepth = e.asOptBigDecimal(7)
                if (configuration.xItem.searchType()
                        .isEnabled && minOpt.isPresent && maxOpt.isPresent
                ) {
                    fields.add(
                        FurnitureField.from(
                            configuration.xItem,
                            minOpt.get(),
                            maxOpt.get()
                        )
                    )
                }
                if (configuration.yItem.searchType()
                        .isEnabled && minHeight.isPresent && maxHeight.isPresent
                ) {
                    fields.add(
                        FurnitureField.from(
                            configuration.yItem,
                            minHeight.get(),
                            maxHeight.get()
                        )
                    )
                }
                if (configuration.zItem.searchType()
                        .isEnabled && minDepth.isPresent && maxDepth.isPresent
                ) {
                    fields.add(
                        FurnitureField.from(
                            configuration.zItem,
                            minDepth.get(),
                            maxDepth.get()
                        )
                    )
                }
            }
        }
        for (genericItem in configuration.genericItems) {
            if (genericItem.searchType()
                    .isEnabled
            ) {
                fields.add(FurnitureField.from(genericItem))
            }
        }
        // Runs only when at least one field was collected, so a catalog with nothing enabled gets
        // no simple search field either.
        if (!fields.isEmpty()) {
            if (fields.size == 1) {
                fields.clear()
            }
            fields.add(FurnitureField.from(configuration.simpleSearch))
        }
        // Reversing puts the simple search field first whenever it was added.
        Collections.reverse(fields)
        return FurnitureFields(fields)
    }

    /** Whether the furniture's own accessory list holds more than one accessory. */
    fun hasMultipleAccessories(furnitureId: Long): Boolean =
        databaseOf.cached.furnitureQueries().accessoryCount(furnitureId) > 1

    /**
     * Looks furniture up by reference, rooms included and sorted by name. Rows go through the
     * Batcher with fillExtraData(ALL) on each group and no uniqueness or displayable filter. The
     * query is opened inside create, so it runs per subscription on the computation scheduler.
     */
    fun getFurnituresByRef(references: List<String>): Flowable<Furniture> {
        return Flowable.create<Furniture>(
            { subscriber ->
                val dataOpt = databaseResultFor(
                    Optional.absent(),
                    Optional.of(references),
                    Optional.absent(),
                    Optional.absent(),
                    Optional.absent(),
                    Optional.absent(),
                    RoomRule.INCLUDE_ROOMS,
                    SortingOrder.NAME_ASC
                )
                try {
                    // One temp object per subscription; extractFurniture overwrites its fields for
                    // each row.
                    val tempData = Furniture.FurnitureTempData()
                    Batcher.createBatcher<Furniture>(100)
                        .setDataResult(dataOpt)
                        .setExtraAction { furnitures ->
                            fillExtraData(
                                furnitures,
                                FillMode.ALL
                            )
                        }
                        .setExtractor { input -> extractFurniture(tempData, input, emptyMap()) }
                        .setSubscriber(subscriber)
                        .batch()
                    // A cancelled subscriber gets no terminal event.
                    if (!subscriber.isCancelled) {
                        subscriber.onComplete()
                    }
                } catch (e: Exception) {
                    subscriber.onError(e)
                } finally {
                    // Closes the query result whether batching finished, failed or stopped early.
                    dataOpt.close()
                }
            }, BackpressureStrategy.BUFFER
        ).subscribeOn(Schedulers.computation())
    }

    /**
     * Streams furniture by id through getFurnitureListInternal; the list it returns is ignored
     * because items reach the subscriber directly. Query errors are also caught, because the query
     * is opened inside the try.
     */
    fun getFurnitures(ids: List<Long>): Flowable<Furniture> {
        return Flowable.create<Furniture>(
            { subscriber ->
                try {
                    getFurnitureListInternal(ids, subscriber)
                    if (!subscriber.isCancelled) {
                        subscriber.onComplete()
                    }
                } catch (e: Exception) {
                    subscriber.onError(e)
                }
            }, BackpressureStrategy.BUFFER
        ).subscribeOn(Schedulers.computation())
    }

    /**
     * Queries by id, rooms included and sorted by name, then batches the rows with
     * fillExtraData(ALL). Items are emitted to the subscriber when one is given, and the list from
     * batch() is returned. Because use is inline, the return inside it still closes the result.
     */
    private fun getFurnitureListInternal(
        ids: List<Long>,
        subscriber: FlowableEmitter<Furniture>? = null
    ): List<Furniture> {
        val dataOpt = databaseResultFor(
            Optional.of(ids),
            Optional.absent(),
            Optional.absent(),
            Optional.absent(),
            Optional.absent(),
            Optional.absent(),
            RoomRule.INCLUDE_ROOMS,
            SortingOrder.NAME_ASC
        )
        dataOpt.use { data ->
            val tempData = Furniture.FurnitureTempData()
            return Batcher.createBatcher<Furniture>(100)
                .setDataResult(data)
                .setExtraAction { furnitures ->
                    fillExtraData(
                        furnitures,
                        FillMode.ALL
                    )
                }
                .setExtractor(BatchFurnitureMapper(tempData))
                .apply { if (subscriber != null) setSubscriber(subscriber) }
                .batch()
        }
    }

    /**
     * Runs synchronously on the caller's thread and maps only the first row, returning null when
     * no row matches. fillExtraData is not called, so linked data stays unfilled, and the parent
     * is absent.
     */
    fun getFurniture(furnitureId: Long): Furniture? {
        val dataOpt = databaseResultFor(
            Optional.of(Lists.newArrayList(furnitureId)),
            Optional.absent(),
            Optional.absent(),
            Optional.absent(),
            Optional.absent(),
            Optional.absent(),
            RoomRule.INCLUDE_ROOMS,
            SortingOrder.NAME_ASC
        )
        dataOpt.use { data -> return if (data.moveToNext()) extractFurniture(Furniture.FurnitureTempData(), data, emptyMap()) else null }
    }


    /**
     * Wraps one category in a set and searches it without search values.
     */
    fun getFurnituresOfCategory(
        category: Category,
        parametricInformation: Optional<ParametricInformation>,
        displayableRule: DisplayableRule,
        roomRule: RoomRule
    ): Flowable<Furniture> {
        val cat: MutableSet<Category> = Sets.newHashSet(category)
        return getFurnituresOfCategories(cat, Optional.absent(), parametricInformation, displayableRule, roomRule)
    }

    /**
     * Retrieves the furnitures of the given categories.
     */
    fun getFurnituresOfCategories(
        categories: Collection<Category>,
        searchValues: Optional<FurnitureSearch>,
        parametricInformation: Optional<ParametricInformation>,
        displayableRule: DisplayableRule,
        roomRule: RoomRule
    ): Flowable<Furniture> {
        // Returns before any query runs, so the multimeuble flag is not refreshed for an empty
        // request.
        if (categories.isEmpty()) {
            return Flowable.empty<Furniture>()
        }
        // The sort order comes from the catalog of the first category the iterator returns, so the
        // sorting of the other categories' catalogs is not consulted.
        val sortingOrder: SortingOrder = categories.iterator().next().catalog().sorting().furnitures
        val categoriesOpt: Optional<Iterable<Category>> = Optional.of<Iterable<Category>>(categories)
        return getFurnituresInternal(
            categories = categoriesOpt,
            searchValues = searchValues,
            parametricInformation = parametricInformation,
            roomRule = roomRule,
            displayableRule = displayableRule,
            sorting = sortingOrder
        )
    }

    /**
     * Filters by collection id and sorts by the given catalog's furniture order; categories are
     * absent, so parents stay absent.
     */
    fun getFurnituresOfCollection(
        catalog: Catalog,
        collectionId: Long,
        parametricInformation: Optional<ParametricInformation>,
        searchValues: Optional<FurnitureSearch>,
        displayableRule: DisplayableRule,
        roomRule: RoomRule
    ): Flowable<Furniture> {
        val collectionIdOpt = Optional.of(collectionId)
        val sortingOrder: SortingOrder = catalog.sorting().furnitures
        return getFurnituresInternal(
            collectionId = collectionIdOpt,
            searchValues = searchValues,
            parametricInformation = parametricInformation,
            roomRule = roomRule,
            displayableRule = displayableRule,
            sorting = sortingOrder
        )
    }


    /**
     * Lists the displayable, non-room furniture of this furniture's category, then picks the one
     * increment positions away, wrapping at both ends. An unknown category gives an empty list,
     * which yields an empty Maybe.
     */
    fun getNeighbourOfSameCategory(furniture: Furniture, increment: Int): Maybe<Furniture> {
        return getFurnituresOfSameCategory(
            furniture,
            DisplayableRule.ONLY_DISPLAYABLE,
            RoomRule.EXCLUDE_ROOMS
        )
            .flatMapMaybe(NeighbourFurnitureMapper(furniture, increment))
    }


    /**
     * Resolves the category on the subscribing thread, then gathers its furniture into a list.
     * When no category is found, the Maybe completes empty and toSingle turns that into an empty
     * list instead of an error.
     */
    private fun getFurnituresOfSameCategory(
        furniture: Furniture,
        displayableRule: DisplayableRule,
        roomRule: RoomRule
    ): Single<List<Furniture>> {
        return Maybe.create<Category>(
            { subscriber ->
                try {
                    val category: Category? = dataLayer.categoryData().categoryOfFurniture(furniture.id())
                    // Emits nothing once the subscriber has been disposed.
                    if (!subscriber.isDisposed) {
                        if (category != null) {
                            subscriber.onSuccess(category)
                        } else {
                            subscriber.onComplete()
                        }
                    }
                } catch (e: Exception) {
                    subscriber.onError(e)
                }
            }).flatMapSingleElement { category -> getFurnituresOfCategory(category, Optional.absent(), displayableRule, roomRule).toList() }
            .toSingle(listOf())
    }

    /**
     * Generate a flowable from furniture search criteria elements.
     *
     * @param furnitureIds optional list of furniture ids.
     * @param furnitureReferences optional list of furniture references.
     * @param categories optional collection of categories.
     * @param collectionId optional collection id.
     * @param searchValues optional FurnitureSearch.
     * @param parametricInformation optional ParametricInformation.
     * @param roomRule flag that specifies if rooms are included or excluded.
     * @param displayableRule flag that specifies if only displayable furnitures are considered.
     * @param sorting order in which furnitures are sorted.
     * @return a flowable of furnitures.
     */
    private fun getFurnituresInternal(
        furnitureIds: Optional<List<Long>> = Optional.absent(),
        furnitureReferences: Optional<List<String>> = Optional.absent(),
        categories: Optional<Iterable<Category>> = Optional.absent(),
        collectionId: Optional<Long> = Optional.absent(),
        searchValues: Optional<FurnitureSearch> = Optional.absent(),
        parametricInformation: Optional<ParametricInformation> = Optional.absent(),
        roomRule: RoomRule,
        displayableRule: DisplayableRule,
        sorting: SortingOrder
    ): Flowable<Furniture> {
        return Flowable.create<Furniture>(
            { subscriber ->
                try {
                    // Indexes categories by id, which keeps one entry per id. The map serves both
                    // as the id filter for the query and as the parent lookup for
                    // extractFurniture.
                    val categoriesById: MutableMap<Long, Category> = Maps.newHashMap()

                    if (categories.isPresent) {
                        for (category: Category in categories.get()) {
                            categoriesById.put(category.id(), category)
                        }
                    }

                    // Absent categories give an absent id filter, not an empty one, so the query
                    // is not restricted by category.
                    val categoriesIds: Optional<Iterable<Long>> = if (categories.isPresent) Optional.of<Iterable<Long>>(
                        categoriesById.keys
                    ) else Optional.absent()

                    databaseResultFor(
                        furnitureIds,
                        furnitureReferences,
                        categoriesIds,
                        collectionId,
                        searchValues,
                        parametricInformation,
                        roomRule,
                        sorting
                    ).use { dataOpt ->
                        val previousIdMap = Sets.newHashSet<Long>()
                        val tempData = Furniture.FurnitureTempData()

                        Batcher.createBatcher<Furniture>(100)
                            .setDataResult(dataOpt)
                            .setExtraAction {
                                fillExtraData(
                                    it,
                                    FillMode.ALL
                                )
                            }
                            .setExtractor(CategoryFurnitureMapper(tempData, categoriesById))
                            .setSubscriber(subscriber)
                            .setAddingCondition(
                                UniqueDisplayableFilter(
                                    previousIdMap,
                                    displayableRule
                                )
                            )
                            .batch()
                    }

                    // Completes only if the subscriber is still active after the result has been
                    // closed by use.
                    if (!subscriber.isCancelled) {
                        subscriber.onComplete()
                    }
                } catch (e: Exception) {
                    subscriber.onError(e)
                }

            }, BackpressureStrategy.BUFFER
        ).subscribeOn(Schedulers.computation())
    }

    /**
     * Batch extractor used by getFurnitureListInternal; it passes an empty category map, so
     * parents stay absent.
     */
    private inner class BatchFurnitureMapper(
        private val tempData: Furniture.FurnitureTempData
    ) : (DataResult) -> Furniture {
        override fun invoke(input: DataResult): Furniture {
            return extractFurniture(tempData, input, emptyMap())
        }
    }

    /**
     * Adding condition for the Batcher that records every new id before the displayable check. A
     * first row rejected as non-displayable still blocks later rows with that id.
     */
    private inner class UniqueDisplayableFilter(
        private val previousIdMap: MutableSet<Long>,
        private val rule: DisplayableRule
    ) : (Furniture) -> Boolean {
        override fun invoke(furniture: Furniture): Boolean {
            // Example: ids 7, 7, 9 with ALL pass as true, false, true. With ONLY_DISPLAYABLE and
            // id 7 not displayable, they give false, false and then the result of 9's own check.
            if (!previousIdMap.contains(furniture.id())) {
                previousIdMap.add(furniture.id())

                return (rule == DisplayableRule.ALL
                        || furniture.isDisplayable)
            }

            return false
        }
    }

    /**
     * Add all the required information to the furnitures using batch database operation.
     *
     * @param furnitures collection of furniture to fill.
     * @param fillMode which kinds of information to add.
     */
    fun fillExtraData(furnitures: Collection<Furniture>, fillMode: FillMode) {
        // Fills variants, documents, collections, furniture option items, dynamic fields, ecolix
        // options and target overrides in that order. Each layer is fetched by type and cast, so a
        // layer registered under the wrong type throws ClassCastException.
        if (fillMode.fillOther) {
            val furnitureVariantLinksData =
                dataLayer.dataLayerOf(DataLayer.DataLayerType.FURNITURE_VARIANT_LINKS) as FurnitureVariantLinksData
            furnitureVariantLinksData.fillVariants(furnitures)

            DataLayer.documentData().fill(furnitures)
            dataLayer.collectionData().fillCollections(furnitures)
            (dataLayer.dataLayerOf(DataLayer.DataLayerType.OPTION_ITEMS) as OptionItemData).fill(OptionItemData.OptionLinkType.FURNITURE, furnitures)

            val dynamicFieldLinkData =
                dataLayer.dataLayerOf(DataLayer.DataLayerType.DYNAMIC_FIELD_LINKS) as DynamicFieldLinkData
            dynamicFieldLinkData.fillDynamicFields(furnitures)

            (dataLayer.dataLayerOf(DataLayer.DataLayerType.ECOLIX_OPTIONS) as EcolixOptionData).fill(furnitures)
            (dataLayer.dataLayerOf(DataLayer.DataLayerType.TARGET_OVERRIDES) as TargetOverrideData).fill(true, furnitures.groupBy { it.id() })
        }

        // Option updates are independent of fillOther, so a mode can request either part alone.
        if (fillMode.fillOptions) {
            (dataLayer.dataLayerOf(DataLayer.DataLayerType.OPTIONS) as OptionData).update(furnitures)
        }
    }

    /**
     * Maps the current row into the reused temp object by fixed column index and builds a
     * Furniture from it. This depends on the select query's column layout, and any change to that
     * query must keep these indices in step.
     */
    private fun extractFurniture(
        data: Furniture.FurnitureTempData,
        content: DataResult,
        categoriesById: Map<Long, Category>
    ): Furniture {
        data.id = content.asLongOrZero(0)

        // When the controller hides references, the reference is blanked and column 1 is not read.
        if (Model.controller().shouldHideFurnitureReferences()){
            data.reference = ""
        }
        else {
            data.reference = content.asStringOrEmpty(1)
        }

        data.internalReference = content.asStringOrEmpty(2)
        data.name = content.asStringOrEmpty(3)
        data.shortDescription = content.asOptString(4)
        data.description = content.asOptString(5)
        data.url = content.asOptString(6)

        // The URL read from column 6 is discarded when the controller forces the datasheet link to
        // be hidden.
        if (Model.controller().forceHideDatasheetWebLink()){
            data.url =  Optional.absent()
        }

        data.commentsNumber = content.asIntOrZero(7)
        data.popularity = content.asFloatOrZero(8)

        data.dressingId = content.asOptLong(10)
        data.defaultThemeId = content.asOptLong(11)
        data.assemblyId = content.asOptLong(12)
        data.collectionId = content.asOptLong(13)

        data.price = content.asOptBigDecimal(14)
        data.ecotax = content.asOptBigDecimal(15)
        data.symbols = content.asOptString(16)
        data.x = content.asOptBigDecimal(17)
        data.y = content.asOptBigDecimal(18)
        data.z = content.asOptBigDecimal(19)
        data.xOverall = content.asOptBigDecimal(20)
        data.yOverall = content.asOptBigDecimal(21)
        data.zOverall = content.asOptBigDecimal(22)
        data.leftExcess = content.asOptBigDecimal(23)
        data.frontExcess = content.asOptBigDecimal(24)
        data.upExcess = content.asOptBigDecimal(25)
        data.diameter = content.asOptBigDecimal(26)
        data.volume = content.asOptBigDecimal(27)
        data.weight = content.asOptBigDecimal(28)
        data.maxLoad = content.asOptBigDecimal(29)
        data.size = content.asOptString(30)
        data.materials = content.asOptString(31)
        data.color = content.asOptString(32)
        data.providerName = content.asOptString(33)
        data.family = content.asOptString(34)
        data.subfamily = content.asOptString(35)
        data.parcelCount = content.asOptIntNoZero()

        data.parametricTempData.depthDefault = content.asOptBigDecimal(37)
        data.parametricTempData.depthMax = content.asOptBigDecimal(38)
        data.parametricTempData.depthMin = content.asOptBigDecimal(39)
        data.parametricTempData.heightDefault = content.asOptBigDecimal(40)
        data.parametricTempData.heightMax = content.asOptBigDecimal(41)
        data.parametricTempData.heightMin = content.asOptBigDecimal(42)
        data.parametricTempData.widtDefault = content.asOptBigDecimal(43)
        data.parametricTempData.widthMax = content.asOptBigDecimal(44)
        data.parametricTempData.widthMin = content.asOptBigDecimal(45)
        data.parametricTempData.doorMaximumSize = content.asOptBigDecimal(46)
        data.parametricTempData.doorMinimumSize = content.asOptBigDecimal(47)

        data.volumeCheckerTempData.workspaceX = content.asFloatOrZero(48)
        data.volumeCheckerTempData.workspaceY = content.asFloatOrZero(49)
        data.volumeCheckerTempData.workspaceZ = content.asFloatOrZero(50)
        data.volumeCheckerTempData.workspaceOffsetX = content.asFloatOrZero(51)
        data.volumeCheckerTempData.workspaceOffsetY = content.asFloatOrZero(52)
        data.volumeCheckerTempData.workspaceOffsetZ = content.asFloatOrZero(53)


        data.position = content.asLongOrZero(54)
        data.collisionStatus = CollisionStatus.fromValue(content.asStringOrEmpty(55))
        data.defaultProductRangeId = content.asOptLong(56)

        val catalogData = DataLayer.catalogs()

        // The catalog is looked up by the id in column 57, with 0 when the column is empty.
        data.catalog = catalogData.getCatalogNow(content.asLongOrZero(57))

        data.overrideLocationRenaming = content.asBoolOrFalse(58)
        data.overrideZoneRenaming = content.asBoolOrFalse(59)
        data.structureId = content.asLongOrNull(61)
        data.isRoom = content.asBoolOrFalse(62)
        data.predefinedProjectId = content.asLongOrNull(63)

        // price is displayed only if the furniture allows it and prices are not hidden globally
        data.displayPrice = content.asBoolOrFalse(64) && !ModelConfiguration.hidePrices
        // The parent is the category whose id is in column 65 and that was part of the requested
        // set; with an empty map it is always absent.
        data.parent = Optional.fromNullable(categoriesById[content.asLongOrZero(65)])
        // Displayable needs a structure or a predefined project, and rooms also need multimeuble
        // to be enabled. Example: a room with a structure id is displayable only when
        // enableMultimeuble was true at the last databaseResultFor call.
        data.isDisplayable =
            (data.structureId != null || data.predefinedProjectId != null) && (!data.isRoom || multimeubleEnabled)

        // processChildForParents receives the same category map used for the parent lookup.
        return Furniture(data).processChildForParents(categoriesById)
    }

    /**
     * Batch extractor for category searches that lets extractFurniture resolve each furniture's
     * parent from the requested categories.
     */
    private inner class CategoryFurnitureMapper(
        private val tempData: Furniture.FurnitureTempData,
        private val categories: Map<Long, Category>
    ) : (DataResult) -> Furniture {
        override fun invoke(input: DataResult): Furniture {
            return extractFurniture(tempData, input, categories)
        }
    }

    /**
     * Picks the furniture increment positions away from the given one in the list, with the index
     * wrapped into range.
     */
    private inner class NeighbourFurnitureMapper(
        private val furniture: Furniture,
        private val increment: Int
    ) : Function<List<Furniture>, Maybe<Furniture>> {
        @Throws(Exception::class)
        override fun apply(furnitures: List<Furniture>): Maybe<Furniture> {
            if (furnitures.isEmpty()) {
                return Maybe.empty()
            } else {
                // wrap around in both directions
                val size = furnitures.size
                // Adding size before the second modulo keeps the index non-negative. Example: size
                // 5, index 0, increment -1 gives ((0 - 1) % 5 + 5) % 5 = 4, the last item. A
                // furniture missing from the list has indexOf -1, so increment 1 selects index 0.
                return Maybe.just<Furniture>(
                    furnitures[((furnitures.indexOf(
                        furniture
                    ) + increment) % size + size) % size]
                )
            }
        }
    }

    /**
     * Refreshes the multimeuble flag from settings and then opens the select query. The caller
     * owns the returned result and must close it.
     */
    private fun databaseResultFor(
        furnitureIds: Optional<List<Long>>,
        furnitureReferences: Optional<List<String>>,
        categoriesIds: Optional<Iterable<Long>>,
        collectionId: Optional<Long>,
        searchValues: Optional<FurnitureSearch>,
        parametricInformation: Optional<ParametricInformation>,
        roomRule: RoomRule,
        sorting: SortingOrder
    ): DataResult {
        multimeubleEnabled = dataLayer.settingsData().settings().enableMultimeuble
        return databaseOf.cached
            .furnitureQueries().select(
                furnitureIds,
                furnitureReferences,
                categoriesIds,
                collectionId,
                searchValues,
                parametricInformation,
                roomRule,
                sorting
            )
    }

    /**
     * Iterates rows one by one without the Batcher, so fillExtraData is never called and duplicate
     * ids are not filtered. Rooms are excluded, the order is by name, only displayable furniture
     * is emitted, and the loop stops as soon as the subscriber cancels.
     */
    fun allFurnitures(): Flowable<Furniture> {
        return Flowable.create<Furniture>(
            { subscriber ->
                val furnituresOpt = databaseResultFor(
                    Optional.absent(),
                    Optional.absent(),
                    Optional.absent(),
                    Optional.absent(),
                    Optional.absent(),
                    Optional.absent(),
                    RoomRule.EXCLUDE_ROOMS,
                    SortingOrder.NAME_ASC
                )
                try {
                    val tempData = Furniture.FurnitureTempData()
                    while (!subscriber.isCancelled && furnituresOpt.moveToNext()) {
                        val furniture = extractFurniture(
                            tempData,
                            furnituresOpt,
                            Maps.newHashMap()
                        )
                        if (furniture.isDisplayable) {
                            subscriber.onNext(furniture)
                        }
                    }

                    if (!subscriber.isCancelled) {
                        subscriber.onComplete()
                    }
                } catch (e: Exception) {
                    subscriber.onError(e)
                } finally {
                    furnituresOpt.close()
                }
            }, BackpressureStrategy.BUFFER
        ).subscribeOn(Schedulers.computation())
    }

    /** The catalog's furnitures and themes the ecolix report lists, read off the calling thread. */
    fun debugEcolixFurnitures(): Single<DebugEcolixFurnitureResults> =
        Single.fromCallable(EcolixResultsLoader(this)).subscribeOn(Schedulers.io())

    /**
     * One dressing theme row of the ecolix report; in this file catalogId is always the main
     * catalog id.
     */
    class DebugDressingTheme(
        val id: Long,
        val name: String,
        val dressingId: Long,
        val catalogId: Long
    )

    /**
     * One furniture row of the ecolix report, with the catalog id read from the row or falling
     * back to the main catalog id.
     */
    class DebugFurniture(
        val id: Long,
        val name: String,
        val reference: String,
        val catalogId: Long
    )

    /**
     * Report lists filled by EcolixResultsLoader, one per query it runs.
     */
    class DebugEcolixFurnitureResults {
        val noStructures: MutableList<DebugFurniture> = Lists.newArrayList<DebugFurniture>()

        val noDefaultTheme: MutableList<DebugFurniture> = Lists.newArrayList<DebugFurniture>()

        val noEcolixMatching: MutableList<DebugFurniture> = Lists.newArrayList<DebugFurniture>()

        val emptyThemes: MutableList<DebugDressingTheme> = Lists.newArrayList<DebugDressingTheme>()
    }

    /**
     * Runs five report queries in sequence, closing each result in a finally block before the next
     * starts.
     */
    class EcolixResultsLoader(private val dataLayer: FurnitureData) :
        Callable<DebugEcolixFurnitureResults> {
        @Throws(Exception::class)
        override fun call(): DebugEcolixFurnitureResults {
            return loadResults()
        }

        private fun loadResults(): DebugEcolixFurnitureResults {
            val results = DebugEcolixFurnitureResults()

            // Throws NullPointerException when there is no main catalog, which fails the Single.
            val catalogId: Long = DataLayer.catalogs().mainCatalog(false)!!.id

            val withoutStructures = dataLayer.databaseOf.cached.furnitureQueries().withoutStructures()
            try {
                while (withoutStructures.moveToNext()) {
                    results.noStructures.add(
                        DebugFurniture(
                            withoutStructures.asLongOrZero(0),
                            withoutStructures.asStringOrEmpty(1),
                            withoutStructures.asStringOrEmpty(2),
                            withoutStructures.asLongOrDefaultNoZero(catalogId)
                        )
                    )
                }
            } finally {
                withoutStructures.close()
            }

            val withoutDefaultTheme = dataLayer.databaseOf.cached.furnitureQueries().withoutDefaultTheme()
            try {
                while (withoutDefaultTheme.moveToNext()) {
                    results.noDefaultTheme.add(
                        DebugFurniture(
                            withoutDefaultTheme.asLongOrZero(0),
                            withoutDefaultTheme.asStringOrEmpty(1),
                            withoutDefaultTheme.asStringOrEmpty(2),
                            withoutDefaultTheme.asLongOrDefaultNoZero(catalogId)
                        )
                    )
                }
            } finally {
                withoutDefaultTheme.close()
            }

            val themes = dataLayer.databaseOf.cached.dressingThemeQueries().emptyThemes()
            try {
                while (themes.moveToNext()) {
                    results.emptyThemes.add(
                        DebugDressingTheme(
                            themes.asLongOrZero(0),
                            themes.asStringOrEmpty(1),
                            themes.asLongOrZero(2),
                            catalogId
                        )
                    )
                }
            } finally {
                themes.close()
            }

            // Ids returned by ecolixFurnitures(true), used to filter the rows of the second ecolix
            // query.
            val sellableIds: MutableSet<Long> = Sets.newHashSet<Long>()

            val matching = dataLayer.databaseOf.cached.furnitureQueries().ecolixFurnitures(true)
            try {
                while (matching.moveToNext()) {
                    sellableIds.add(matching.asLongOrZero(0))
                }
            } finally {
                matching.close()
            }

            val candidates = dataLayer.databaseOf.cached.furnitureQueries().ecolixFurnitures(false)
            try {
                while (candidates.moveToNext()) {
                    // A row from ecolixFurnitures(false) is reported only if its id also came from
                    // ecolixFurnitures(true); rows without such a match are skipped.
                    if (sellableIds.contains(candidates.asLongOrZero(0))) {
                        results.noEcolixMatching.add(
                            DebugFurniture(
                                candidates.asLongOrZero(0),
                                candidates.asStringOrEmpty(1),
                                candidates.asStringOrEmpty(2),
                                candidates.asLongOrDefaultNoZero(catalogId)
                            )
                        )
                    }
                }
            } finally {
                candidates.close()
            }
            return results
        }
    }
}
