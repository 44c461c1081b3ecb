/*
 * Stores the dressing zones sent by the server and looks them up either by id or through the
 * documents linked to them. add writes one row per server item, filling the four boolean columns
 * from FLAGS. zonesOfFileables and zonesByIds both select COLUMNS and read them with TYPES. FLAGS,
 * COLUMNS and TYPES must therefore stay aligned with each other and with the table built in
 * create.
 */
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
import com.talrerel.osmose.core.datalayer.providers.cache.ZoneProvider
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable

/**
 * Cache for the zones of the dressings: the parts of the models (by their material ids) a shade
 * can cover. A zone is on the models its zone_link rows link it to.
 */
class ZoneCache(cacheManager: CacheManager) : _BaseCache(cacheManager, DataLayer.DataLayerType.ZONES), ZoneProvider {

    override fun tableName() = "zones"

    override fun create() {
        // material_ids is kept as a single TEXT value, exactly as the server sends it. _id
        // replaces on conflict, so a zone sent again overwrites its old row.
        cacheManager.database().execSQL(
            "CREATE TABLE ${tableName()} (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, catalog_id INTEGER, dressing_id INTEGER, " +
                "name TEXT, guidance TEXT, material_ids TEXT, position INTEGER, overridable INTEGER, filterable INTEGER, " +
                "auto_apply_everywhere INTEGER, auto_add_on_theme INTEGER)"
        )
    }

    override fun emptyInternal(deleteTable: Boolean) = DBUtils.emptyTable(cacheManager.database(), tableName(), deleteTable)

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> = content.map { zone ->
        val insert = DBInsert()
        insert.put("_id", zone.asLongOrNull("id"))
        insert.put("catalog_id", zone.asLongOrNull("catalog_id"))
        insert.put("dressing_id", zone.asLongOrNull("dressing_id"))
        insert.put("name", zone.asStringOrNull("name"))
        insert.put("guidance", zone.asStringOrNull("guidance"))
        insert.put("material_ids", zone.asStringOrNull("material_ids"))
        insert.put("position", zone.asLongOrZero("position"))
        // The flag columns share their names with the server's keys, so one loop fills all four.
        // Each flag is false when the server leaves it out.
        for (flag in FLAGS) insert.put(flag, zone.asBoolOrFalse(flag))
        DBInsertList(tableName(), Lists.newArrayList(insert))
    }

    override fun linkedTables(): List<Pair<String, String>> = Lists.newArrayList()

    /**
     * Both id collections must hold Long values, because each element is cast with as Long before
     * it is used in an IN list.
     */
    override fun zonesOfFileables(fileableType: String, fileableIds: Collection<*>, dressingIds: Collection<*>, sorting: SortingOrder): DataResult {
        // Zones are joined to zone_link and then to documents, keeping zones whose document has
        // fileableType and one of fileableIds, limited to the given dressings. Each row holds the
        // zone's COLUMNS, then the document's fileable_id, then the zone's dressing_id. A zone
        // linked to several of the fileables can appear once for each of them.
        val request = SQLBuilder.create(600).select(tableName(), true, *COLUMNS).select("documents", false, "fileable_id")
            .select(tableName(), false, "dressing_id").from(tableName())
            .innerJoin(SQLBuilder.JoinCondition("zone_link", "zone_id", tableName(), "_id"))
            .innerJoin(
                SQLBuilder.JoinCondition("documents", "internal_id", "zone_link", "document_id")
                    .whereEquals("documents", "fileable_type", fileableType)
                    .whereIn("documents", "fileable_id", fileableIds.map { it as Long })
            )
            .whereIn(tableName(), "dressing_id", dressingIds.map { it as Long })
        // Only the two name orders are honoured. Every other SortingOrder, price orders included,
        // sorts by position ascending.
        when (sorting) {
            SortingOrder.NAME_ASC -> request.orderBy(tableName(), "name", SQLBuilder.OrderBy.ASC)
            SortingOrder.NAME_DSC -> request.orderBy(tableName(), "name", SQLBuilder.OrderBy.DESC)
            else -> request.orderBy(tableName(), "position", SQLBuilder.OrderBy.ASC)
        }
        // The two trailing LONG types read fileable_id and dressing_id, which come after the nine
        // zone columns.
        return cacheManager.database().query(request, *TYPES, DataType.LONG, DataType.LONG)
    }

    /**
     * Returns the zones with the given ids. There is no ORDER BY, so the rows come back in no
     * guaranteed order, and ids with no stored zone are simply absent.
     */
    override fun zonesByIds(zoneIds: Collection<Long>): DataResult = cacheManager.database().query(
        SQLBuilder.create(300).select(tableName(), false, *COLUMNS).from(tableName()).whereIn(tableName(), "_id", zoneIds),
        *TYPES
    )

    /**
     * FLAGS is spread at the end of COLUMNS, so TYPES must end with one BOOLEAN per flag. Changing
     * FLAGS means changing TYPES as well.
     */
    private companion object {
        val FLAGS = arrayOf("overridable", "filterable", "auto_apply_everywhere", "auto_add_on_theme")
        val COLUMNS = arrayOf("_id", "name", "guidance", "material_ids", "position", *FLAGS)
        val TYPES = arrayOf(DataType.LONG, DataType.STRING, DataType.STRING, DataType.STRING, DataType.LONG,
            DataType.BOOLEAN, DataType.BOOLEAN, DataType.BOOLEAN, DataType.BOOLEAN)
    }
}
