/*
 * Stores the downloaded languages by id and name and answers two lookups: the names of a set of
 * languages, and the languages a catalog is translated into. The second lookup reads only
 * CatalogLangLinkCache.TABLE, not this cache's own table, so its rows carry language ids without
 * names; the names come from the first lookup.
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
import com.talrerel.osmose.core.datalayer.providers.cache.LangProvider
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable

/**
 * Cache for the languages; the catalogs' translations into them are read from the
 * catalog_lang_links table that [CatalogLangLinkCache] fills.
 */
class LangCache(cacheManager: CacheManager, type: DataLayer.DataLayerType?) :
    _BaseCache(cacheManager, type), LangProvider {

    override fun tableName() = "langs"

    override fun create() {
        cacheManager.database().execSQL("CREATE TABLE ${tableName()} (_id INTEGER PRIMARY KEY, name TEXT)")
    }

    override fun emptyInternal(deleteTable: Boolean) = DBUtils.emptyTable(cacheManager.database(), tableName(), deleteTable)

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> = content.map { lang ->
        val insert = DBInsert()
        insert.put("_id", lang.asLongOrNull("id"))
        // A language without a name keeps a NULL name.
        insert.put("name", lang.asStringOrNull("name"))
        DBInsertList(tableName(), Lists.newArrayList(insert))
    }

    override fun linkedTables(): List<Pair<String, String>> = Lists.newArrayList()

    /**
     * Returns id and name for each stored language in langIds; an id with no stored row is simply
     * absent from the result.
     */
    override fun query(langIds: Set<Long>): DataResult = cacheManager.database().query(
        SQLBuilder.create(100)
            .select(tableName(), false, "_id", "name")
            .from(tableName())
            .whereIn(tableName(), "_id", langIds),
        DataType.LONG, DataType.STRING
    )

    /**
     * Returns one row per link of catalogId, holding the language id and the id of the catalog
     * with that translation, ordered by the link's _id ascending.
     */
    override fun query(catalogId: Long): DataResult = cacheManager.database().query(
        SQLBuilder.create(100)
            .select(CatalogLangLinkCache.TABLE, false, "lang_id", "translation_catalog_id")
            .from(CatalogLangLinkCache.TABLE)
            .whereLong(CatalogLangLinkCache.TABLE, "catalog_id", catalogId)
            .orderBy(CatalogLangLinkCache.TABLE, "_id", SQLBuilder.OrderBy.ASC),
        DataType.LONG, DataType.LONG
    )
}
