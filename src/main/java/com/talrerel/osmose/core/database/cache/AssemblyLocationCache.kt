/*
 * Stores assembly locations from the API in the cache database and answers the configurator's
 * queries on them. add maps each API item to one row, filling the text and flag columns from the
 * shared name lists in the companion. The queries join assembly_location_links to find the
 * locations placed on given fileables: female ones with their full columns, male ones with only
 * their tags, or, by id, locations of either type. COLUMNS and TYPES must stay aligned, since
 * every result reads its columns by position.
 */
package com.talrerel.osmose.core.database.cache

import com.google.common.collect.Lists
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.database.cache.manager.CacheManager
import com.talrerel.osmose.core.database.contracts.cache.AssemblyLocationDB
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsert
import com.talrerel.osmose.core.database.utils.DBInsertList
import com.talrerel.osmose.core.database.utils.DBResult.DataType
import com.talrerel.osmose.core.database.utils.DBUtils
import com.talrerel.osmose.core.database.utils.SQLBuilder
import com.talrerel.osmose.core.datalayer.providers.cache.AssemblyLocationProvider
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable

/**
 * Cache for the assembly locations of the assemblies: female ones, where an assembly's
 * accessories go on a fileable, and male ones, the places an accessory fits; a location is on the
 * fileables its assembly_location_links rows name.
 */
class AssemblyLocationCache(cacheManager: CacheManager) : _BaseCache(cacheManager, DataLayer.DataLayerType.ASSEMBLY_LOCATIONS), AssemblyLocationProvider {

    override fun tableName() = "assembly_locations"

    override fun create() {
        // Rows with the same _id replace each other, so a location sent again overwrites the
        // stored one.
        cacheManager.database().execSQL(
            "CREATE TABLE ${tableName()} (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, assembly_id INTEGER, location_type TEXT, " +
                "catalog_id INTEGER, name TEXT, guidance TEXT, zones_guidance TEXT, location_tab TEXT, zones_tab TEXT, " +
                "internal_id TEXT, tags TEXT, position INTEGER, overridable INTEGER, filterable INTEGER, auto_apply_everywhere INTEGER, " +
                "auto_add_on_theme INTEGER, removable INTEGER, rotatable INTEGER, allow_parent_rotation INTEGER, allow_shade_panel INTEGER)"
        )
        cacheManager.database().execSQL(AssemblyLocationDB.SQL_CREATE_INDEX_1)
        cacheManager.database().execSQL(AssemblyLocationDB.SQL_CREATE_INDEX_2)
    }

    override fun emptyInternal(deleteTable: Boolean) = DBUtils.emptyTable(cacheManager.database(), tableName(), deleteTable)

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> = content.map { location ->
        val insert = DBInsert()
        insert.put("_id", location.asLongOrNull("id"))
        insert.put("assembly_id", location.asLongOrNull("assembly_id"))
        insert.put("catalog_id", location.asLongOrNull("catalog_id"))
        // A missing position is stored as 0, which puts such a location before the others under
        // the default position order.
        insert.put("position", location.asLongOrZero("position"))
        for (text in TEXTS) insert.put(text, location.asStringOrNull(text))
        // A missing flag is stored as false rather than null.
        for (flag in FLAGS) insert.put(flag, location.asBoolOrFalse(flag))
        DBInsertList(tableName(), Lists.newArrayList(insert))
    }

    override fun linkedTables(): List<Pair<String, String>> = Lists.newArrayList()

    override fun assemblyLocationsOfFileables(fileableType: String, fileableIds: Collection<*>, assemblyIds: Collection<*>, sorting: SortingOrder): DataResult {
        // Each id is cast to Long, so every element of both collections must be a Long. Because of
        // the inner join, a location linked to two of the given fileables comes back twice, once
        // per fileable_id; each row holds the 18 COLUMNS, then the fileable id and the assembly
        // id, read by the two extra LONG types.
        val request = SQLBuilder.create(800).select(tableName(), true, *COLUMNS)
            .select(LINKS, false, "fileable_id").select(tableName(), false, "assembly_id").from(tableName())
            .innerJoin(linksOf(fileableType, fileableIds.map { it as Long }))
            .whereString(tableName(), "location_type", FEMALE)
            .whereIn(tableName(), "assembly_id", assemblyIds.map { it as Long })
        // NAME_ASC and NAME_DSC sort by name; any other order falls back to position ascending.
        when (sorting) {
            SortingOrder.NAME_ASC -> request.orderBy(tableName(), "name", SQLBuilder.OrderBy.ASC)
            SortingOrder.NAME_DSC -> request.orderBy(tableName(), "name", SQLBuilder.OrderBy.DESC)
            else -> request.orderBy(tableName(), "position", SQLBuilder.OrderBy.ASC)
        }
        return cacheManager.database().query(request, *TYPES, DataType.LONG, DataType.LONG)
    }

    /**
     * No location_type filter here: male and female locations both come back, without a fileable
     * or assembly id.
     */
    override fun assemblyLocationsByIds(locationIds: Collection<Long>): DataResult = cacheManager.database().query(
        SQLBuilder.create(500).select(tableName(), false, *COLUMNS).from(tableName()).whereIn(tableName(), "_id", locationIds),
        *TYPES
    )

    /**
     * Only male locations, each row holding the location id, its tags and the linked fileable id.
     */
    override fun rowsOfFileable(fileableType: String, fileableIds: Collection<Long>): DataResult = cacheManager.database().query(
        SQLBuilder.create(300).select(tableName(), true, "_id", "tags").select(LINKS, false, "fileable_id").from(tableName())
            .innerJoin(linksOf(fileableType, fileableIds))
            .whereString(tableName(), "location_type", MALE),
        DataType.LONG, DataType.STRING, DataType.LONG
    )

    /**
     * Joins the links on location_id, keeping only links of the given fileable type whose
     * fileable_id is among the ids.
     */
    private fun linksOf(fileableType: String, fileableIds: Collection<Long>) =
        SQLBuilder.JoinCondition(LINKS, "location_id", tableName(), "_id")
            .whereEquals(LINKS, "fileable_type", fileableType)
            .whereIn(LINKS, "fileable_id", fileableIds)

    private companion object {
        const val LINKS = "assembly_location_links"
        const val FEMALE = "female"
        const val MALE = "male"
        val TEXTS = arrayOf("location_type", "name", "guidance", "zones_guidance", "location_tab", "zones_tab", "internal_id", "tags")
        val FLAGS = arrayOf("overridable", "filterable", "auto_apply_everywhere", "auto_add_on_theme", "removable", "rotatable",
            "allow_parent_rotation", "allow_shade_panel")
        // Ten plain columns, then the eight FLAGS, eighteen in all; assembly_id and location_type
        // are left out.
        val COLUMNS = arrayOf("_id", "catalog_id", "name", "guidance", "zones_guidance", "location_tab", "zones_tab", "internal_id",
            "tags", "position", *FLAGS)
        // One type per entry of COLUMNS, in the same order: adding a flag to FLAGS needs the 8
        // raised as well, or the results read their columns with the wrong types.
        val TYPES = arrayOf(DataType.LONG, DataType.LONG, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING,
            DataType.STRING, DataType.STRING, DataType.STRING, DataType.LONG, *Array(8) { DataType.BOOLEAN })
    }
}
