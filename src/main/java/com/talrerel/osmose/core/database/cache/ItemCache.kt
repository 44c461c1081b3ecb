package com.talrerel.osmose.core.database.cache

import com.google.common.collect.Lists
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.database.cache.manager.CacheManager
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsert
import com.talrerel.osmose.core.database.utils.DBInsertList
import com.talrerel.osmose.core.database.utils.DBResult.DataType
import com.talrerel.osmose.core.database.utils.DBUtils
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable

/**
 * Cache for an endpoint whose items no data layer reads in full yet: its table keeps each item's
 * id and the columns the app's queries read, so the download stores, updates and removes them.
 */
open class ItemCache(
    cacheManager: CacheManager,
    private val table: String,
    type: DataLayer.DataLayerType?,
    private val columns: List<kotlin.Pair<String, DataType>>
) : _BaseCache(cacheManager, type) {

    override fun tableName() = table

    override fun create() {
        cacheManager.database().execSQL(
            "CREATE TABLE $table (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE" +
                columns.joinToString("") { ",${it.first} ${if (it.second == DataType.STRING) "TEXT" else "INTEGER"}" } + ")"
        )
    }

    override fun emptyInternal(deleteTable: Boolean) = DBUtils.emptyTable(cacheManager.database(), table, deleteTable)

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> = content.map { item ->
        val insert = DBInsert()
        // An endpoint answering one object without id (the version) keeps it as its single row.
        insert.put("_id", item.asLongWithDefault("id", 1L))
        for ((column, type) in columns) {
            when (type) {
                DataType.BOOLEAN -> insert.put(column, item.asBoolOrFalse(column))
                DataType.STRING -> insert.put(column, item.asStringOrNull(column))
                else -> insert.put(column, item.asLongOrNull(column))
            }
        }
        DBInsertList(table, Lists.newArrayList(insert))
    }

    override fun linkedTables(): List<Pair<String, String>> = Lists.newArrayList()
}
