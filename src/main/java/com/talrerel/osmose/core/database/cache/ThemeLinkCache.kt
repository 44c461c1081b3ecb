/*
 * Keeps a local SQL table of links from themes to zones and shades, filled from API content and
 * read back by theme id. create must run before any insert or query so that the table and its
 * indexes exist. Incoming API items pass through ThemeLinkMapper to become inserts. resultFor
 * joins the links to the shades table, and deleteUnusedThemeLinks removes links whose theme row is
 * gone from the themes table.
 */
package com.talrerel.osmose.core.database.cache

import com.google.common.collect.Lists
import com.talrerel.osmose.core.database.cache.manager.CacheManager
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsert
import com.talrerel.osmose.core.database.utils.DBInsertList
import com.talrerel.osmose.core.database.utils.DBResult
import com.talrerel.osmose.core.database.utils.DBUtils
import com.talrerel.osmose.core.database.utils.SQLBuilder
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.datalayer.providers.cache.DressingThemeLinkProvider
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable
import io.reactivex.functions.Function

/**
 * Cache for theme_links between themes and shades.
 */
class ThemeLinkCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?
) : _BaseCache(cacheManager, dataLayer), DressingThemeLinkProvider {
    override fun tableName() = "theme_links"

    override fun create() {
        cacheManager.database().execSQL("CREATE TABLE " + tableName() + " (_id INTEGER PRIMARY KEY," +
            "theme_id INTEGER," +
            "zone_id INTEGER," +
            "shade_id INTEGER " +
            ")")

        // theme_id is indexed because resultFor filters on it and deleteUnusedThemeLinks joins on
        // it.
        cacheManager.database().execSQL("CREATE INDEX ${tableName()}_theme_id_idx ON ${tableName()}(theme_id ASC)")
        cacheManager.database().execSQL("CREATE INDEX ${tableName()}_zone_id_idx ON ${tableName()}(zone_id ASC)")
    }

    override fun emptyInternal(deleteTable: Boolean) = DBUtils.emptyTable(cacheManager.database(), tableName(), deleteTable)

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> {
        // Each API item becomes its own one-row DBInsertList, so a stream of n items yields n
        // insert lists.
        return content.map(ThemeLinkMapper)
    }

    override fun linkedTables(): List<Pair<String, String>> = Lists.newArrayList()

    override fun resultFor(themeIds: Collection<Long>, requestType: DressingThemeLinkProvider.ThemeLinkRequestType): DataResult {
        val request = SQLBuilder.create(300)

        // The columns selected here must line up in count and order with the data types passed to
        // query below.
        when (requestType) {
            DressingThemeLinkProvider.ThemeLinkRequestType.CLASSIC -> request
                .select(tableName(), true) // Zone, Theme & Shade.
                .select("shades", false, "internal_reference", "categories", "family")
            DressingThemeLinkProvider.ThemeLinkRequestType.SHADE_IDS_ONLY -> request.select(tableName(), true, "shade_id")
            else -> throw IllegalArgumentException("Unsupported theme link request type : $requestType")
        }

        // The inner join keeps only links whose shade_id matches a row in shades, so links to
        // shades that are not cached are left out. For example, themeIds [3, 7] returns links with
        // theme_id 3 or 7 whose shade exists.
        request
            .from(tableName())
            .innerJoin(SQLBuilder.JoinCondition("shades", "_id", tableName(), "shade_id"))
            .whereIn(tableName(), "theme_id", themeIds)

        return cacheManager.database().query(
            request,
            *when (requestType) {
                // CLASSIC reads four LONG values for the theme_links columns, then three STRING
                // values for internal_reference, categories and family. SHADE_IDS_ONLY reads a
                // single LONG for shade_id.
                DressingThemeLinkProvider.ThemeLinkRequestType.CLASSIC -> arrayOf(DBResult.DataType.LONG, DBResult.DataType.LONG, DBResult.DataType.LONG, DBResult.DataType.LONG,
                    DBResult.DataType.STRING, DBResult.DataType.STRING, DBResult.DataType.STRING)
                DressingThemeLinkProvider.ThemeLinkRequestType.SHADE_IDS_ONLY -> arrayOf(DBResult.DataType.LONG)
                else -> throw IllegalArgumentException("Unsupported theme link request type : $requestType")
            }
        )
    }

    override fun deleteUnusedThemeLinks() {
        // The left outer join leaves themes._id null for links whose theme_id has no row in
        // themes, so only those orphan link ids are selected for deletion.
        val themeLinkUsedNotFiltered = SQLBuilder.create(200)
            .select(tableName(), true, "_id")
            .from(tableName())
            .leftOuterJoin(SQLBuilder.JoinCondition("themes", "_id", tableName(), "theme_id"))
            .whereLong("themes", "_id", null as Long?) // null value.

        DBUtils.deleteFromRequest(cacheManager.database(), tableName(), themeLinkUsedNotFiltered)
    }

    private object ThemeLinkMapper : Function<APIContent, DBInsertList> {
        override fun apply(themeLink: APIContent): DBInsertList {
            val insert = DBInsert()
            val inserts = ArrayList<DBInsert>()

            // Missing fields become null through asLongOrNull, so a row can be stored without a
            // theme, zone or shade.
            insert.put("_id", themeLink.asLongOrNull("id"))
            insert.put("theme_id", themeLink.asLongOrNull("theme_id"))
            insert.put("zone_id", themeLink.asLongOrNull("zone_id"))
            insert.put("shade_id", themeLink.asLongOrNull("shade_id"))

            inserts.add(insert)
            // The table name is written out here rather than taken from tableName(), so the two
            // must be changed together.
            return DBInsertList("theme_links", inserts)
        }
    }
}
