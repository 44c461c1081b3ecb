/*
 * Holds photo_versions rows, turning each API element into a one-row insert. create builds the
 * table first and then the index from PhotoVersionDB on it.
 */
package com.talrerel.osmose.core.database.cache

import com.google.common.collect.Lists
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.database.cache.manager.CacheManager
import com.talrerel.osmose.core.database.contracts.cache.PhotoVersionDB
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsert
import com.talrerel.osmose.core.database.utils.DBInsertList
import com.talrerel.osmose.core.database.utils.DBUtils
import com.talrerel.osmose.core.datalayer.providers.cache.PhotoVersionProvider
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable

/**
 * Cache for photo_versions: the versions of a photo document, each for a language and an
 * orientation, of a fileable.
 */
class PhotoVersionCache(cacheManager: CacheManager, type: DataLayer.DataLayerType?) :
    _BaseCache(cacheManager, type), PhotoVersionProvider {

    override fun tableName() = "photo_versions"

    override fun create() {
        // ON CONFLICT REPLACE makes a repeated id overwrite the stored version instead of failing.
        cacheManager.database().execSQL(
            "CREATE TABLE ${tableName()} (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, catalog_id INTEGER, document_id INTEGER, " +
                "fileable_type TEXT, fileable_id INTEGER, lang TEXT, orientation TEXT)"
        )
        // This must follow the table creation, because the index needs the table to exist.
        cacheManager.database().execSQL(PhotoVersionDB.SQL_CREATE_INDEX)
    }

    override fun emptyInternal(deleteTable: Boolean) = DBUtils.emptyTable(cacheManager.database(), tableName(), deleteTable)

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> = content.map { version ->
        val insert = DBInsert()
        insert.put("_id", version.asLongOrNull("id"))
        // The three integer columns are read with asLongOrNull and the three text columns with
        // asStringOrNull, each under the same key as its column name. A missing key stores null.
        for (column in arrayOf("catalog_id", "document_id", "fileable_id")) insert.put(column, version.asLongOrNull(column))
        for (column in arrayOf("fileable_type", "lang", "orientation")) insert.put(column, version.asStringOrNull(column))
        DBInsertList(tableName(), Lists.newArrayList(insert))
    }

    override fun linkedTables(): List<Pair<String, String>> = Lists.newArrayList()
}
