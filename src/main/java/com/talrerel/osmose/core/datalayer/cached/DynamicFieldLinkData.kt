package com.talrerel.osmose.core.datalayer.cached

import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.model.enums.fields.FieldableType
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.FurnitureDynamicField

/**
 * Gives furnitures their datasheet values.
 */
class DynamicFieldLinkData(instance: DataLayer) : BaseDataLayer(instance) {

    /** Adds to each furniture without datasheet values yet the values linked to it, in the fields' order. */
    fun fillDynamicFields(furnitures: Collection<Furniture>) {
        val byId = furnitures.filter { it.dynamicFields().isEmpty() }.groupBy { it.id() }
        if (byId.isEmpty()) {
            return
        }
        dataLayer.cached.dynamicFieldLinks().resultsFor(byId.keys, FieldableType.FURNITURE).use { rows ->
            while (rows.moveToNext()) {
                val field = FurnitureDynamicField(rows.asStringOrEmpty(1), rows.asStringOrEmpty(2))
                byId[rows.asLongOrZero(0)]?.forEach { it.dynamicFields().add(field) }
            }
        }
    }
}
