/*
 * Loads product sheet fields from the cached data layer by catalog and datasheet item ids, turning
 * each row into a field object. Each loaded field goes both into a map the caller supplies and
 * into a size-bounded in-memory cache keyed by field id. invalidate clears that cache along with
 * the base state.
 */
package com.talrerel.osmose.core.datalayer.cached

import com.google.common.base.Optional
import com.google.common.cache.CacheBuilder
import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.utils.ComparisonUtils
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType
import com.talrerel.osmose.core.model.enums.fields.FieldType
import com.talrerel.osmose.core.model.objects.server.ProductSheetField
import com.talrerel.osmose.core.model.objects.server.ProductSheetField.ProductSheetFieldTempData

class ProductSheetFieldData(instance: DataLayer) :
    BaseDataLayer(instance) {

    /**
     * Guava evicts entries once more than 50 fields are held, so a lookup here can miss even for
     * fields already loaded.
     */
    internal val cachedItems =
        CacheBuilder.newBuilder().maximumSize(50L).build<Long, ProductSheetField>()

    override fun invalidate() {
        super.invalidate()
        cachedItems.invalidateAll()
    }

    // Reads the matching fields, caches each one and adds it to the output map
    internal fun itemsFor(
        output: MutableMap<Long, ProductSheetField>,
        catalogId: Optional<Long>,
        datasheetItemIds: Collection<Long>
    ) {
        val cursor = dataLayer.cached.productSheetFields()
            .resultsFor(catalogId, datasheetItemIds)
        try {
            // One temporary holder is reused for all rows, and extractItem overwrites its fields
            // before building each field object.
            val data = ProductSheetFieldTempData()
            while (cursor.moveToNext()) {
                val item = extractItem(cursor, data)
                cachedItems.put(item.id(), item)
                // A repeated id replaces the earlier entry in the output map, so the last row with
                // that id wins.
                output[item.id()] = item
            }
        } finally {
            cursor.close()
        }
    }

    private fun extractItem(
        cursor: DataResult,
        data: ProductSheetFieldTempData
    ): ProductSheetField {
        data.id = cursor.asLongOrZero(0)
        val type = cursor.asStringOrEmpty(2)
        data.type = FieldType.fromValue(type)
        val name = cursor.asStringOrEmpty(3)
        data.name = ComparisonUtils.normalize(name)
        data.position = cursor.asLongOrZero(4)
        data.icon = cursor.asOptString(5)
        data.units = cursor.asOptString(6)


        // Set to absent on every row, which also clears any value left in the reused holder by an
        // earlier row.
        data.predefinedSearchField = Optional.absent()
        val searchType = cursor.asStringOrEmpty(7)
        data.searchType = FieldSearchType.fromValue(searchType)
        data.searchName = cursor.asOptString(8)
        return ProductSheetField(data)
    }
}
