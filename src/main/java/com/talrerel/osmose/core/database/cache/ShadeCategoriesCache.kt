/*
 * Stores shade categories, which form a tree through parent_id, and answers two reads.
 * categoryData filters the categories themselves. categoryIdsFromShadeIds reads the
 * shade_category_links table and gives one row per link, so a shade in two categories yields two
 * rows. add maps each API element to a one-row insert, with a missing position stored as 0.
 */
package com.talrerel.osmose.core.database.cache

import com.google.common.collect.Lists
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.database.cache.manager.CacheManager
import com.talrerel.osmose.core.database.contracts.cache.ShadeCategoryDB
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsert
import com.talrerel.osmose.core.database.utils.DBInsertList
import com.talrerel.osmose.core.database.utils.DBResult.DataType
import com.talrerel.osmose.core.database.utils.DBUtils
import com.talrerel.osmose.core.database.utils.SQLBuilder
import com.talrerel.osmose.core.datalayer.providers.cache.ShadeCategoryProvider
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable

/**
 * Cache for shade_categories, the tree of categories the shades are sorted in (their links to
 * shades are in shade_category_links).
 */
class ShadeCategoriesCache(cacheManager: CacheManager, type: DataLayer.DataLayerType?) :
    _BaseCache(cacheManager, type), ShadeCategoryProvider {

    override fun tableName() = "shade_categories"

    override fun create() {
        // ON CONFLICT REPLACE lets a category sent again with the same id overwrite the stored
        // row.
        cacheManager.database().execSQL(
            "CREATE TABLE ${tableName()} (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, catalog_id INTEGER, parent_id INTEGER, " +
                "name TEXT, reference TEXT, position INTEGER, photo_style TEXT)"
        )
        cacheManager.database().execSQL(ShadeCategoryDB.SQL_CREATE_INDEX_1)
    }

    override fun emptyInternal(deleteTable: Boolean) = DBUtils.emptyTable(cacheManager.database(), tableName(), deleteTable)

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> = content.map { category ->
        val insert = DBInsert()
        insert.put("_id", category.asLongOrNull("id"))
        insert.put("catalog_id", category.asLongOrNull("catalog_id"))
        insert.put("parent_id", category.asLongOrNull("parent_id"))
        insert.put("name", category.asStringOrNull("name"))
        insert.put("reference", category.asStringOrNull("reference"))
        // A missing position becomes 0, which categoryData's ascending sort puts first.
        insert.put("position", category.asLongOrZero("position"))
        insert.put("photo_style", category.asStringOrNull("photo_style"))
        DBInsertList(tableName(), Lists.newArrayList(insert))
    }

    override fun linkedTables(): List<Pair<String, String>> = Lists.newArrayList()

    /** Id, catalog id, parent id, name, reference, position and photo style of the categories passing every given filter. */
    override fun categoryData(shadeCategoryId: Long?, shadeCategoryRef: List<String>?, parentId: Long?): DataResult {
        val request = SQLBuilder.create(200)
            .select(tableName(), false, "_id", "catalog_id", "parent_id", "name", "reference", "position", "photo_style")
            .from(tableName())
        // Each non-null argument adds one condition and all of them must hold, while null skips
        // that filter, so passing three nulls returns every category sorted by position. For
        // example, parentId 4 alone gives the children of category 4.
        if (shadeCategoryId != null) request.whereLong(tableName(), "_id", shadeCategoryId)
        if (shadeCategoryRef != null) request.whereInStrings(tableName(), "reference", shadeCategoryRef)
        if (parentId != null) request.whereLong(tableName(), "parent_id", parentId)
        // The seven DataTypes follow the select order: LONG for id, catalog, parent and position,
        // and STRING for name, reference and photo style.
        return cacheManager.database().query(
            request.orderBy(tableName(), "position", SQLBuilder.OrderBy.ASC),
            DataType.LONG, DataType.LONG, DataType.LONG, DataType.STRING, DataType.STRING, DataType.LONG, DataType.STRING
        )
    }

    /** Shade id and category id of each link of the given shades. */
    override fun categoryIdsFromShadeIds(shadeIds: Collection<Long>): DataResult = cacheManager.database().query(
        SQLBuilder.create(200).select("shade_category_links", false, "shade_id", "shade_category_id").from("shade_category_links")
            .whereIn("shade_category_links", "shade_id", shadeIds),
        DataType.LONG, DataType.LONG
    )
}
