package com.talrerel.osmose.core.controller.controllers.products

import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import io.reactivex.Completable

/**
 * What the catalog and datasheet screens do with furniture: bookmark them and search them.
 */
interface ProductController {
    fun addToBookmarks(furnitureIds: List<Long>): Completable

    fun removeFromBookmarks(furnitureIds: List<Long>): Completable

    fun onFurnitureSearchClicked(searchValues: FurnitureSearch)
}
