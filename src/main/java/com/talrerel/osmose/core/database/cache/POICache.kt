/*
 * Stores points of information per catalog and reads one back as a PointOfInformation with its
 * photos. add turns each API element into a one-row pois insert, taking the id and catalog from
 * the element and the name and description from its translations. PoiFetch is the read path: on
 * subscribe it runs the private resultFor, which the nested class may call, then looks up the
 * photos and emits at most one item before completing.
 */
package com.talrerel.osmose.core.database.cache

import com.google.common.collect.Lists
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.database.cache.manager.CacheManager
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsert
import com.talrerel.osmose.core.database.utils.DBInsertList
import com.talrerel.osmose.core.database.utils.DBResult
import com.talrerel.osmose.core.database.utils.DBResult.DataType
import com.talrerel.osmose.core.database.utils.DBUtils
import com.talrerel.osmose.core.database.utils.SQLBuilder
import com.talrerel.osmose.core.model.enums.documents.FileableType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

/**
 * Cache for the points of information: texts and photos a furniture's model points at, shown
 * when the user taps them in the 3D view.
 */
class POICache(cacheManager: CacheManager) : _BaseCache(cacheManager, null) {

    override fun tableName() = "pois"

    override fun create() {
        // ON CONFLICT REPLACE on _id lets an element whose id is already stored replace the old
        // row rather than fail.
        cacheManager.database().execSQL(
            "CREATE TABLE ${tableName()} (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, catalog_id INTEGER, name TEXT, description TEXT)"
        )
    }

    override fun emptyInternal(deleteTable: Boolean) = DBUtils.emptyTable(cacheManager.database(), tableName(), deleteTable)

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> = content.map { poi ->
        val translations = poi.translations()
        val insert = DBInsert()
        insert.put("_id", poi.asLongOrNull("id"))
        insert.put("catalog_id", poi.asLongOrNull("catalog_id"))
        insert.put("name", translations.asStringOrNull("name"))
        insert.put("description", translations.asStringOrNull("description"))
        DBInsertList(tableName(), Lists.newArrayList(insert))
    }

    override fun linkedTables(): List<Pair<String, String>> = Lists.newArrayList()

    /**
     * The query matches on both _id and catalog_id, so an id stored under another catalog yields
     * no row; the primary key keeps the result to at most one row.
     */
    private fun resultFor(catalogId: Long, poiId: Long): DBResult = cacheManager.database().query(
        SQLBuilder.create(100).select(tableName(), false, "_id", "name", "description").from(tableName())
            .whereLong(tableName(), "_id", poiId)
            .whereLong(tableName(), "catalog_id", catalogId),
        DataType.LONG, DataType.STRING, DataType.STRING
    )

    /** Emits the point of information of the catalog with its photos, nothing when it is not stored. */
    class PoiFetch(private val poiCache: POICache, private val catalogId: Long, private val poiId: Long) :
        FlowableOnSubscribe<PointOfInformation> {
        override fun subscribe(emitter: FlowableEmitter<PointOfInformation>) {
            try {
                poiCache.resultFor(catalogId, poiId).use {
                    if (it.moveToNext()) {
                        // Photos are documents of type photo attached to this point of
                        // information. Ones without a URL are dropped before wrapping, and the
                        // list is sorted by Photo's own ordering.
                        val photos = DataLayer.documentData()
                            .getDocuments(setOf("photo"), setOf(poiId), FileableType.FILEABLE_TYPE_POINT_OF_INFORMATION)
                            .filter { document -> document.url().isPresent }.map { document -> Photo(document) }.sorted()
                        // Indexes follow resultFor's select: 0 id, 1 name, 2 description. A null
                        // name becomes empty, while the description may stay null.
                        emitter.onNext(PointOfInformation(it.asLongOrZero(0), it.asStringOrEmpty(1), it.asStringOrNull(2), photos))
                    }
                }
                // This is reached after use has closed the result, whether or not a row was found,
                // so an unknown id completes with nothing emitted.
                emitter.onComplete()
            } catch (e: Exception) {
                // A failure in the query or the photo lookup ends the stream with the error
                // instead of throwing out of subscribe.
                emitter.onError(e)
            }
        }
    }
}
