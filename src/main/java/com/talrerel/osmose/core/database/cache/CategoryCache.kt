/*
 * Stores categories, with COLUMNS driving the schema, the insert keys and the read types. Every
 * read goes through select(), which appends a computed EXISTS column to the list, and through
 * query(), which supplies the matching types. Each result row therefore has the thirteen COLUMNS
 * values followed by one boolean. The public lookups differ only in the WHERE, JOIN and ORDER BY
 * they add.
 */
package com.talrerel.osmose.core.database.cache

import com.google.common.collect.Lists
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.database.cache.manager.CacheManager
import com.talrerel.osmose.core.database.contracts.cache.CategoryDB
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsert
import com.talrerel.osmose.core.database.utils.DBInsertList
import com.talrerel.osmose.core.database.utils.DBResult.DataType
import com.talrerel.osmose.core.database.utils.DBUtils
import com.talrerel.osmose.core.database.utils.SQLBuilder
import com.talrerel.osmose.core.datalayer.providers.cache.CategoryProvider
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable

/**
 * Cache for categories. Rows are read as _id, name, short_name, subtitle, parent_id, catalog_id,
 * main_category, position, photo_style, parametric_entry_point, children_sorting, url,
 * has_captures, then whether a furniture is linked to the category.
 */
class CategoryCache(cacheManager: CacheManager, type: DataLayer.DataLayerType?) :
    _BaseCache(cacheManager, type), CategoryProvider {

    override fun tableName() = "categories"

    override fun create() {
        // _id is written by hand with its conflict rule, and the rest come from COLUMNS, for
        // example ",name TEXT,…,main_category INTEGER,position INTEGER". Both LONG and BOOLEAN
        // become INTEGER.
        cacheManager.database().execSQL(
            "CREATE TABLE ${tableName()} (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE," +
                COLUMNS.drop(1).joinToString(",") { "${it.first} ${if (it.second == DataType.STRING) "TEXT" else "INTEGER"}" } + ")"
        )
        cacheManager.database().execSQL(CategoryDB.SQL_CREATE_INDEX_1)
        cacheManager.database().execSQL(CategoryDB.SQL_CREATE_INDEX_2)
        cacheManager.database().execSQL(CategoryDB.SQL_CREATE_INDEX_3)
    }

    override fun emptyInternal(deleteTable: Boolean) = DBUtils.emptyTable(cacheManager.database(), tableName(), deleteTable)

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> = content.map { category ->
        val insert = DBInsert()
        insert.put("_id", category.asLongOrNull("id"))
        // drop(1) skips _id, which was already filled from the server's "id" key.
        for ((column, type) in COLUMNS.drop(1)) {
            when (type) {
                DataType.BOOLEAN -> insert.put(column, category.asBoolOrFalse(column))
                DataType.LONG -> insert.put(column, category.asLongOrNull(column))
                else -> insert.put(column, category.asStringOrNull(column))
            }
        }
        DBInsertList(tableName(), Lists.newArrayList(insert))
    }

    override fun linkedTables(): List<Pair<String, String>> = Lists.newArrayList()

    /**
     * Categories are reached through furniture_category_links and ordered by that link's position.
     * A category linked twice to the same furniture would appear twice.
     */
    override fun categoriesOfFurniture(furnitureId: Long): DataResult = query(
        select().innerJoin(SQLBuilder.JoinCondition("furniture_category_links", "category_id", tableName(), "_id"))
            .whereLong("furniture_category_links", "furniture_id", furnitureId)
            .orderBy("furniture_category_links", "position", SQLBuilder.OrderBy.ASC)
    )

    override fun categoryById(categoryId: Long): DataResult =
        query(select().whereLong(tableName(), "_id", categoryId))

    override fun categoryByName(name: String): DataResult =
        query(select().whereString(tableName(), "name", name))

    /**
     * Both filters are added to the same request, and the result is ordered by the category's own
     * position.
     */
    override fun categoriesOf(catalogId: Long, parentId: Long?): DataResult =
        query(select().whereLong(tableName(), "catalog_id", catalogId).whereLong(tableName(), "parent_id", parentId)
            .orderBy(tableName(), "position", SQLBuilder.OrderBy.ASC))

    /**
     * The EXISTS clause must be appended after the select list and before from(), so that it
     * becomes the last selected column.
     */
    private fun select(): SQLBuilder = SQLBuilder.create(600)
        .select(tableName(), false, *COLUMNS.map { it.first }.toTypedArray())
        .append(", EXISTS (SELECT 1 FROM furniture_category_links l WHERE l.category_id = ${tableName()}._id)")
        .from(tableName())

    /**
     * The trailing DataType.BOOLEAN reads the EXISTS column that select() appends. It gives
     * fourteen types for fourteen columns.
     */
    private fun query(request: SQLBuilder): DataResult =
        cacheManager.database().query(request, *COLUMNS.map { it.second }.toTypedArray(), DataType.BOOLEAN)

    companion object {
        private val COLUMNS: List<kotlin.Pair<String, DataType>> = listOf(
            "_id" to DataType.LONG,
            "name" to DataType.STRING,
            "short_name" to DataType.STRING,
            "subtitle" to DataType.STRING,
            "parent_id" to DataType.LONG,
            "catalog_id" to DataType.LONG,
            "main_category" to DataType.BOOLEAN,
            "position" to DataType.LONG,
            "photo_style" to DataType.STRING,
            "parametric_entry_point" to DataType.STRING,
            "children_sorting" to DataType.STRING,
            "url" to DataType.STRING,
            "has_captures" to DataType.BOOLEAN,
        )
    }
}
