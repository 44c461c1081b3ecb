/*
 * Maps each item of server content to one row of assembly_theme_links, keyed by the server id, and
 * reads the links of one theme back joined to their accessory. create must have run before add or
 * resultFor touch the table. Because _id is declared ON CONFLICT REPLACE, a link sent again
 * overwrites its earlier row instead of failing. deleteUnusedAssemblyThemeLinks reads the
 * assembly_themes table, so it only gives the intended result once that table has been filled.
 */
package com.talrerel.osmose.core.database.cache

import com.google.common.collect.Lists
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.database.cache.manager.CacheManager
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsert
import com.talrerel.osmose.core.database.utils.DBInsertList
import com.talrerel.osmose.core.database.utils.DBResult.DataType
import com.talrerel.osmose.core.database.utils.DBUtils
import com.talrerel.osmose.core.database.utils.SQLBuilder
import com.talrerel.osmose.core.datalayer.providers.cache.AssemblyThemeLinkProvider
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable

/**
 * Cache for the links of assembly themes: the accessory a theme puts on a location, read in the
 * column order AssemblyThemeLinkData reads them (with the accessory's reference and family).
 */
class AssemblyThemeLinkCache(cacheManager: CacheManager) : _BaseCache(cacheManager, null), AssemblyThemeLinkProvider {

    override fun tableName() = "assembly_theme_links"

    override fun create() {
        cacheManager.database().execSQL(
            "CREATE TABLE ${tableName()} (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, theme_id INTEGER, accessory_id INTEGER, " +
                "location_id INTEGER, has_incremental_anchor_id INTEGER)"
        )
        // The index on theme_id serves the theme_id filter in resultFor, which is the only read
        // this cache makes.
        cacheManager.database().execSQL("CREATE INDEX ${tableName()}_theme_id_idx ON ${tableName()}(theme_id ASC)")
    }

    override fun emptyInternal(deleteTable: Boolean) = DBUtils.emptyTable(cacheManager.database(), tableName(), deleteTable)

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> = content.map { link ->
        val insert = DBInsert()
        insert.put("_id", link.asLongOrNull("id"))
        insert.put("theme_id", link.asLongOrNull("theme_id"))
        insert.put("accessory_id", link.asLongOrNull("accessory_id"))
        insert.put("location_id", link.asLongOrNull("location_id"))
        // A missing flag is stored as false rather than null, so readers of this column always get
        // a boolean.
        insert.put("has_incremental_anchor_id", link.asBoolOrFalse("has_incremental_anchor_id"))
        DBInsertList(tableName(), Lists.newArrayList(insert))
    }

    override fun linkedTables(): List<Pair<String, String>> = Lists.newArrayList()

    /**
     * The inner join drops any link whose accessory_id has no row in accessories. The seven
     * DataTypes follow the seven selected columns in order: five link columns, then reference and
     * family.
     */
    override fun resultFor(themeId: Long): DataResult = cacheManager.database().query(
        SQLBuilder.create(300)
            .select(tableName(), false, "_id", "theme_id", "accessory_id", "location_id", "has_incremental_anchor_id")
            .select("accessories", false, "reference", "family")
            .from(tableName())
            .innerJoin(SQLBuilder.JoinCondition("accessories", "_id", tableName(), "accessory_id"))
            .whereLong(tableName(), "theme_id", themeId),
        DataType.LONG, DataType.LONG, DataType.LONG, DataType.LONG, DataType.BOOLEAN, DataType.STRING, DataType.STRING
    )

    /** Deletes the links whose theme no longer exists. */
    override fun deleteUnusedAssemblyThemeLinks() {
        // The correlated subquery also deletes links whose theme_id is null, because t._id = NULL
        // is never true.
        cacheManager.database().execSQL(
            "DELETE FROM ${tableName()} WHERE NOT EXISTS (SELECT 1 FROM assembly_themes t WHERE t._id = ${tableName()}.theme_id)"
        )
    }
}
