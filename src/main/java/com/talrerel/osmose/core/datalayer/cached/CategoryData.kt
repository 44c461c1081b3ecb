package com.talrerel.osmose.core.datalayer.cached

import com.google.common.base.Optional
import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.enums.PhotoStyle
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.category.ParametricEntryPoint
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category

/**
 * Reads categories out of the catalog cache, each with its catalog and its parents.
 */
class CategoryData(instance: DataLayer) : BaseDataLayer(instance) {

    /** The first category the furniture belongs to, or null when it belongs to none. */
    fun categoryOfFurniture(furnitureId: Long): Category? =
        dataLayer.cached.categories().categoriesOfFurniture(furnitureId).use { if (it.moveToNext()) extract(it) else null }

    /** The category of the id (a link's), or null when the catalog has none. */
    fun find(categoryId: Long): Category? = categoryById(categoryId)

    /** The category of the name (a link's), or null when the catalog has none. */
    fun find(name: String): Category? =
        dataLayer.cached.categories().categoryByName(name).use { if (it.moveToNext()) extract(it) else null }

    /** The subcategories of the parent, or the catalog's root categories when there is none, by position. */
    fun children(catalog: Catalog, parent: Optional<Category>): List<Category> =
        dataLayer.cached.categories().categoriesOf(catalog.id, parent.orNull()?.id()).use {
            val children = ArrayList<Category>()
            while (it.moveToNext()) children.add(extract(it))
            children
        }

    private fun categoryById(categoryId: Long): Category? =
        dataLayer.cached.categories().categoryById(categoryId).use { if (it.moveToNext()) extract(it) else null }

    private fun extract(row: DataResult): Category {
        val data = Category.CategoryTempData()
        data.id = row.asLongOrZero(0)
        data.name = row.asStringOrEmpty(1)
        data.shortName = row.asStringOrEmpty(2)
        data.subtitle = row.asStringOrEmpty(3)
        data.parentId = row.asLongOrZero(4)
        data.catalog = DataLayer.catalogs().getCatalogNow(row.asLongOrZero(5))
        data.isMainCategory = row.asBoolOrFalse(6)
        data.position = row.asLongOrZero(7)
        data.photoStyle = PhotoStyle.safeFromValue(row.asStringOrNull(8))
        data.parametricEntryPoint = ParametricEntryPoint.safeFromValue(row.asStringOrNull(9))
        data.childrenSorting = SortingOrder.safeFromValue(row.asStringOrNull(10))
        data.url = row.asOptString(11)
        data.hasCaptures = row.asBoolOrFalse(12)
        data.hasFurnitures = row.asBoolOrFalse(13)
        data.parent = if (data.parentId != 0L && data.parentId != data.id) Optional.fromNullable(categoryById(data.parentId)) else Optional.absent()
        return Category(data)
    }
}
