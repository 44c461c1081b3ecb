package com.talrerel.osmose.core.datalayer.cached

import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.model.objects.server.Furniture

/**
 * Names the collections of furnitures.
 */
class CollectionData(instance: DataLayer) : BaseDataLayer(instance) {

    /** A furniture's collection holds only its id until this gives it the name, read in one query for all. */
    fun fillCollections(furnitures: Collection<Furniture>) {
        val byCollection = furnitures.filter { it.hasCollection() }.groupBy { it.collection().get().id() }
        if (byCollection.isEmpty()) {
            return
        }
        dataLayer.cached.collections().resultFor(byCollection.keys).use { rows ->
            while (rows.moveToNext()) {
                byCollection[rows.asLongOrZero(0)]?.forEach { it.collection().get().setName(rows.asStringOrEmpty(1)) }
            }
        }
    }
}
