/*
 * Stores in the cache database one row per link between an assembly and an accessory, as read from
 * the API's content. create makes the table and its index, add turns each API item into one row to
 * insert, and the two queries read back, for one assembly, either how many accessories it links or
 * those accessories joined from the accessories table. The table declares no linked tables, and
 * emptying it goes through the shared table helper with the given deleteTable choice.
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
import com.talrerel.osmose.core.datalayer.providers.cache.AssemblyLinkProvider
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable

/**
 * Cache for assembly_links, each the link of an accessory to an assembly.
 */
class AssemblyLinkCache(cacheManager: CacheManager) : _BaseCache(cacheManager, null), AssemblyLinkProvider {

    override fun tableName() = "assembly_links"

    override fun create() {
        // The _id primary key replaces on conflict, so a link received again with the same id
        // overwrites its row instead of failing the insert.
        cacheManager.database().execSQL(
            "CREATE TABLE ${tableName()} (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, assembly_id INTEGER, accessory_id INTEGER)"
        )
        // Both queries filter on assembly_id, which this index serves.
        cacheManager.database().execSQL("CREATE INDEX ${tableName()}_assembly_id_idx ON ${tableName()}(assembly_id ASC)")
    }

    override fun emptyInternal(deleteTable: Boolean) = DBUtils.emptyTable(cacheManager.database(), tableName(), deleteTable)

    /**
     * Each link becomes its own insert list of a single row; a field missing from the API item is
     * stored as null.
     */
    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> = content.map { link ->
        val insert = DBInsert()
        insert.put("_id", link.asLongOrNull("id"))
        insert.put("assembly_id", link.asLongOrNull("assembly_id"))
        insert.put("accessory_id", link.asLongOrNull("accessory_id"))
        DBInsertList(tableName(), Lists.newArrayList(insert))
    }

    override fun linkedTables(): List<Pair<String, String>> = Lists.newArrayList()

    override fun accessoryCount(assemblyId: Long): DataResult = cacheManager.database().query(
        SQLBuilder.create(150).selectCount(tableName(), "accessory_id", true).from(tableName())
            .whereLong(tableName(), "assembly_id", assemblyId),
        DataType.LONG
    )

    /**
     * Rows come from accessories joined to this table on accessory_id, for one assembly, lowest
     * position first; the data types below must follow this select's column order, which differs
     * from the column order the accessories cache declares.
     */
    override fun accessoriesOf(assemblyId: Long): DataResult = cacheManager.database().query(
        SQLBuilder.create(300).select(ACCESSORIES, true, "_id", "name", "reference", "catalog_id", "family", "position", "internal_reference").from(ACCESSORIES)
            .innerJoin(SQLBuilder.JoinCondition(tableName(), "accessory_id", ACCESSORIES, "_id").whereLong(tableName(), "assembly_id", assemblyId))
            .orderBy(ACCESSORIES, "position", SQLBuilder.OrderBy.ASC),
        DataType.LONG, DataType.STRING, DataType.STRING, DataType.LONG, DataType.STRING, DataType.LONG, DataType.STRING
    )

    private companion object {
        const val ACCESSORIES = "accessories"
    }
}
