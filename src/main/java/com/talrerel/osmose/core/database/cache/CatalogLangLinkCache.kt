/*
 * Copies the server's catalog-to-translation links into catalog_lang_links, one row per content
 * item, keyed by the server id. The table name is exposed as the constant TABLE so other code can
 * refer to it. This class only writes and empties the table; it has no read method.
 */
package com.talrerel.osmose.core.database.cache

import com.google.common.collect.Lists
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.database.cache.manager.CacheManager
import com.talrerel.osmose.core.database.contracts.cache.CatalogLangLinkDB
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsert
import com.talrerel.osmose.core.database.utils.DBInsertList
import com.talrerel.osmose.core.database.utils.DBUtils
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable

/**
 * Cache for the links from a catalog to its translations: each names a language and the catalog
 * holding that translation.
 */
class CatalogLangLinkCache(cacheManager: CacheManager) : _BaseCache(cacheManager, DataLayer.DataLayerType.LANGS) {

    override fun tableName() = TABLE

    override fun create() {
        cacheManager.database().execSQL(
            "CREATE TABLE $TABLE (_id INTEGER PRIMARY KEY, catalog_id INTEGER, lang_id INTEGER, translation_catalog_id INTEGER)"
        )
        // This runs after the CREATE TABLE above, because the index statement needs the table to
        // exist.
        cacheManager.database().execSQL(CatalogLangLinkDB.SQL_CREATE_INDEX_1)
    }

    override fun emptyInternal(deleteTable: Boolean) = DBUtils.emptyTable(cacheManager.database(), TABLE, deleteTable)

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> = content.map { link ->
        val insert = DBInsert()
        // The server's "id" key is stored as _id. The other three columns stay null when their key
        // is absent.
        insert.put("_id", link.asLongOrNull("id"))
        insert.put("catalog_id", link.asLongOrNull("catalog_id"))
        insert.put("lang_id", link.asLongOrNull("lang_id"))
        insert.put("translation_catalog_id", link.asLongOrNull("translation_catalog_id"))
        DBInsertList(TABLE, Lists.newArrayList(insert))
    }

    override fun linkedTables(): List<Pair<String, String>> = Lists.newArrayList()

    companion object {
        // Being const, TABLE can be used in other compile-time constants and in string templates
        // outside the class.
        const val TABLE = "catalog_lang_links"
    }
}
