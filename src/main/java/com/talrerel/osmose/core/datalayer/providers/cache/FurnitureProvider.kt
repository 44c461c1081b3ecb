package com.talrerel.osmose.core.datalayer.providers.cache

import com.google.common.base.Optional
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.datalayer.cached.FurnitureData
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch

/**
 * Reads the furnitures of the catalog cache, in the column order FurnitureData extracts them.
 */
interface FurnitureProvider {
    /** Each absent criterion filters nothing; column 65 is the category a row was found through. */
    fun select(
        furnitureIds: Optional<List<Long>>,
        furnitureReferences: Optional<List<String>>,
        categoriesIds: Optional<Iterable<Long>>,
        collectionId: Optional<Long>,
        searchValues: Optional<FurnitureSearch>,
        parametricInformation: Optional<ParametricInformation>,
        roomRule: FurnitureData.RoomRule,
        sorting: SortingOrder
    ): DataResult

    /** One row: the collection count, the provider count, then min and max of x, y and z. */
    fun searchStatistics(): DataResult

    /** Id, name, reference and catalog id (column 3) of the furnitures without structure nor predefined project. */
    fun withoutStructures(): DataResult

    /** Id, name, reference and catalog id of the dressed furnitures without default theme. */
    fun withoutDefaultTheme(): DataResult

    /** Id, name, reference and catalog id of the furnitures sold through Ecolix, or of those without any Ecolix configuration matching. */
    fun ecolixFurnitures(sellable: Boolean): DataResult

    /** How many accessories the furniture's own accessory list holds. */
    fun accessoryCount(furnitureId: Long): Long
}
