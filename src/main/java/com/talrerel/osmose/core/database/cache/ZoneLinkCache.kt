/*
 * Stores links between documents and zones in zone_link. Each API element becomes one row keyed by
 * its own id. Two indexes serve lookups by document and by zone. deleteUnusedZoneLinks later
 * removes links whose document has no matching documents row of internal type TALREREL.
 */
package com.talrerel.osmose.core.database.cache

import com.google.common.collect.Lists
import com.talrerel.osmose.core.database.cache.manager.CacheManager
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsert
import com.talrerel.osmose.core.database.utils.DBInsertList
import com.talrerel.osmose.core.database.utils.DBUtils
import com.talrerel.osmose.core.database.utils.SQLBuilder
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.datalayer.providers.cache.ZoneLinkProvider
import com.talrerel.osmose.core.model.enums.documents.InternalType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable

class ZoneLinkCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?
) : _BaseCache(cacheManager, dataLayer), ZoneLinkProvider {

    override fun create() {
        cacheManager.database().execSQL(
            "CREATE TABLE zone_link ("
                + "_id INTEGER PRIMARY KEY,"
                + "document_id INTEGER,"
                + "zone_id INTEGER "
                + ")"
        )
        // The composite index begins with document_id, so it helps lookups by document or by the
        // pair, but not by zone alone.
        cacheManager.database().execSQL(
            "CREATE INDEX zone_link_document_idzone_id_idx ON "
                + "zone_link(document_id, zone_id )"
        )
        // This separate index covers lookups by zone_id only, which the composite index above does
        // not serve.
        cacheManager.database().execSQL(
            "CREATE INDEX zone_link_zone_id_idx ON "
                + "zone_link(zone_id ASC)"
        )
    }

    /**
     * Each element produces its own one-row DBInsertList.
     */
    override fun add(
        call: ApiCall,
        content: Flowable<APIContent>
    ): Flowable<DBInsertList> = content.map { link ->
        val contentValues = DBInsert()
        val dbLinks: MutableList<DBInsert> = ArrayList()
        // _id is taken from the API id instead of being generated, so a missing id puts null in
        // the key column.
        contentValues.put("_id", link.asLongOrNull("id"))
        contentValues.put("document_id", link.asLongOrNull("document_id"))
        contentValues.put("zone_id", link.asLongOrNull("zone_id"))
        dbLinks.add(contentValues)
        DBInsertList("zone_link", dbLinks)
    }

    override fun linkedTables(): MutableList<Pair<String, String>> = Lists.newArrayList()

    override fun emptyInternal(deleteTable: Boolean) {
        DBUtils.emptyTable(cacheManager.database(), "zone_link", deleteTable)
    }

    /**
     * The type check sits inside the join condition, not in the WHERE clause. A link therefore
     * counts as unmatched when its document exists only with another internal type. Example:
     * document_id 5 with a documents row of internal_id 5 but a different type finds no match,
     * internal_id is null, and the link is deleted.
     */
    override fun deleteUnusedZoneLinks() {
        val request = SQLBuilder.create(200).select("zone_link", true, "_id")
            .from("zone_link")
            .leftOuterJoin(
                SQLBuilder.JoinCondition(
                    "documents",
                    "internal_id",
                    "zone_link",
                    "document_id"
                )
                    .andEqualEscaped(
                        "documents",
                        "internal_type",
                        InternalType.TALREREL.value()
                    )
            )
            .whereLong("documents", "internal_id", null)
        // Removes the zone_link rows that the request selects.
        DBUtils.deleteFromRequest(cacheManager.database(), "zone_link", request)
    }

    override fun tableName(): String = "zone_link"
}
