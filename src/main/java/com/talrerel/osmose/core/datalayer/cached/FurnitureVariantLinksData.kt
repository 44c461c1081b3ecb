package com.talrerel.osmose.core.datalayer.cached

import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.FurnitureVariant

/**
 * Gives furnitures the variants they are linked to.
 */
class FurnitureVariantLinksData(instance: DataLayer) : BaseDataLayer(instance) {

    /** Adds to each furniture without variants yet the variants linked to it, its default among them. */
    fun fillVariants(furnitures: Collection<Furniture>) {
        val byId = furnitures.filter { it.availableVariants().isEmpty() }.groupBy { it.id() }
        if (byId.isEmpty()) {
            return
        }
        dataLayer.cached.furnitureVariantLinks().databaseResultFor(byId.keys).use { rows ->
            while (rows.moveToNext()) {
                val variant = FurnitureVariant(
                    rows.asLongOrZero(1), rows.asStringOrEmpty(2), rows.asStringOrEmpty(3), rows.asLongOrZero(4), rows.asBoolOrFalse(5)
                )
                byId[rows.asLongOrZero(0)]?.forEach { it.addVariant(variant) }
            }
        }
    }
}
