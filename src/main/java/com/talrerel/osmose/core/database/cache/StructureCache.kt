/*
 * Keeps the furniture structures sent by the server in the structures table and reads them back
 * one at a time. add turns each server item into one row. resultFor selects one row by _id and
 * declares one data type per column, in the order the columns are selected. deleteUnusedStructures
 * removes the rows that no furnitures row points at. The column list in create, the keys in add,
 * and the names and types in resultFor must stay aligned: adding a column means touching all
 * three.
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
import com.talrerel.osmose.core.datalayer.providers.cache.StructureProvider
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable

/**
 * Cache for the structures: the body of a furniture, with its zones and assembly locations.
 */
class StructureCache(cacheManager: CacheManager) : _BaseCache(cacheManager, null), StructureProvider {

    override fun tableName() = "structures"

    /**
     * _id replaces on conflict, so inserting a structure whose id is already stored overwrites the
     * old row instead of failing. The three flag columns are plain INTEGER columns, because SQLite
     * has no boolean type.
     */
    override fun create() {
        cacheManager.database().execSQL(
            "CREATE TABLE ${tableName()} (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, name TEXT, price REAL, catalog_id INTEGER, " +
                "reference TEXT, surface REAL, shade_opacity_style TEXT, shade_rotation_style TEXT, is_room INTEGER, support INTEGER, " +
                "transformations INTEGER, is_shelf INTEGER, needs_shelf INTEGER)"
        )
    }

    override fun emptyInternal(deleteTable: Boolean) = DBUtils.emptyTable(cacheManager.database(), tableName(), deleteTable)

    /**
     * Each server item gives exactly one row, wrapped alone in its own DBInsertList for this
     * table. The call argument is not read here.
     */
    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> = content.map { structure ->
        val insert = DBInsert()
        insert.put("_id", structure.asLongOrNull("id"))
        insert.put("name", structure.asStringOrNull("name"))
        // price falls back to zero when the server leaves it out, but surface stays null. A reader
        // can therefore tell a missing surface from a zero one, but cannot do the same for price.
        insert.put("price", structure.asDoubleOrZero("price"))
        insert.put("catalog_id", structure.asLongOrNull("catalog_id"))
        insert.put("reference", structure.asStringOrNull("reference"))
        insert.put("surface", structure.asDoubleOrNull("surface"))
        insert.put("shade_opacity_style", structure.asStringOrNull("shade_opacity_style"))
        insert.put("shade_rotation_style", structure.asStringOrNull("shade_rotation_style"))
        // Missing flags are stored as false, and a missing support or transformations value is
        // stored as 0, so these columns never hold null from this path.
        insert.put("is_room", structure.asBoolOrFalse("is_room"))
        insert.put("support", structure.asLongOrZero("support"))
        insert.put("transformations", structure.asLongOrZero("transformations"))
        insert.put("is_shelf", structure.asBoolOrFalse("is_shelf"))
        insert.put("needs_shelf", structure.asBoolOrFalse("needs_shelf"))
        DBInsertList(tableName(), Lists.newArrayList(insert))
    }

    override fun linkedTables(): List<Pair<String, String>> = Lists.newArrayList()

    /** The structure's columns, in the table's order. */
    override fun resultFor(structureId: Long): DataResult = cacheManager.database().query(
        SQLBuilder.create(300).select(tableName(), false, "_id", "name", "price", "catalog_id", "reference", "surface",
            "shade_opacity_style", "shade_rotation_style", "is_room", "support", "transformations", "is_shelf", "needs_shelf")
            .from(tableName()).whereLong(tableName(), "_id", structureId),
        DataType.LONG, DataType.STRING, DataType.BIG_DECIMAL, DataType.INT, DataType.STRING, DataType.BIG_DECIMAL,
        DataType.STRING, DataType.STRING, DataType.BOOLEAN, DataType.INT, DataType.INT, DataType.BOOLEAN, DataType.BOOLEAN
    )

    /** Deletes the structures no furniture is built on. */
    override fun deleteUnusedStructures() {
        // The subquery left-joins furnitures on structure_id and keeps the structures whose join
        // found no furniture, which is the furnitures._id compared with null. A structure used by
        // at least one furniture row is kept. Example: with structures 1 and 2 and furnitures
        // pointing only at 1, only 2 is deleted.
        DBUtils.deleteFromRequest(
            cacheManager.database(), tableName(),
            SQLBuilder.create(200).select(tableName(), true, "_id").from(tableName())
                .leftOuterJoin(SQLBuilder.JoinCondition("furnitures", "structure_id", tableName(), "_id"))
                .whereLong("furnitures", "_id", null)
        )
    }
}
