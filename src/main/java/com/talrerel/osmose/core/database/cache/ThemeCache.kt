package com.talrerel.osmose.core.database.cache

import com.google.common.collect.Lists
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.database.cache.manager.CacheManager
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsert
import com.talrerel.osmose.core.database.utils.DBInsertList
import com.talrerel.osmose.core.database.utils.DBResult.DataType
import com.talrerel.osmose.core.database.utils.DBUtils
import com.talrerel.osmose.core.database.utils.SQLBuilder
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable
import com.talrerel.osmose.core.datalayer.providers.cache.DressingThemeProvider

/**
 * Cache for the themes of dressings: a theme is a named set of shades (its theme_links) offered
 * for the furnitures of one dressing.
 */
class ThemeCache(cacheManager: CacheManager) : _BaseCache(cacheManager, null), DressingThemeProvider {

    override fun tableName() = "themes"

    override fun create() {
        cacheManager.database().execSQL(
            "CREATE TABLE ${tableName()} (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, name TEXT, reference TEXT, price REAL, " +
                "is_default INTEGER, dressing_id INTEGER, position INTEGER, catalog_id INTEGER)"
        )
        cacheManager.database().execSQL("CREATE INDEX ${tableName()}_dressing_id_idx ON ${tableName()}(dressing_id ASC)")
    }

    override fun emptyInternal(deleteTable: Boolean) = DBUtils.emptyTable(cacheManager.database(), tableName(), deleteTable)

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> = content.map { theme ->
        val insert = DBInsert()
        insert.put("_id", theme.asLongOrNull("id"))
        insert.put("name", theme.asStringOrEmpty("name"))
        insert.put("reference", theme.asStringOrEmpty("reference"))
        insert.put("price", theme.asDoubleOrNull("price"))
        insert.put("is_default", theme.asBoolOrFalse("is_default"))
        insert.put("dressing_id", theme.asLongOrNull("dressing_id"))
        insert.put("position", theme.asLongOrZero("position"))
        insert.put("catalog_id", theme.asLongOrNull("catalog_id"))
        DBInsertList(tableName(), Lists.newArrayList(insert))
    }

    override fun linkedTables(): List<Pair<String, String>> = Lists.newArrayList()

    override fun emptyThemes(): DataResult = cacheManager.database().query(
        SQLBuilder.create(300).select(tableName(), false, "_id", "name", "dressing_id").from(tableName())
            .whereNotExists(
                SQLBuilder.create(100).selectNumber(1, false).from("theme_links")
                    .whereColumnEquals("theme_links", "theme_id", tableName(), "_id")
            ),
        DataType.LONG, DataType.STRING, DataType.LONG
    )
}
