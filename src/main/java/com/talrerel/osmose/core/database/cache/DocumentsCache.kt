/*
 * Keeps the catalog's documents in documents, loading each sync through the staging table
 * documents_temp. The order matters: beforeAdd empties the staging table, add writes each server
 * item into it, and afterAdd merges it into documents within one transaction, empties it, and
 * calls invalidate. count, query and markDocumentDownloaded read or change only documents, and all
 * filtering is shared through filter.
 */
package com.talrerel.osmose.core.database.cache

import com.google.common.collect.Lists
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.database.cache.manager.CacheManager
import com.talrerel.osmose.core.database.contracts.cache.DocumentDB
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsert
import com.talrerel.osmose.core.database.utils.DBInsertList
import com.talrerel.osmose.core.database.utils.DBResult.DataType
import com.talrerel.osmose.core.database.utils.DBUtils
import com.talrerel.osmose.core.database.utils.SQLBuilder
import com.talrerel.osmose.core.datalayer.providers.cache.DocumentProvider
import com.talrerel.osmose.core.datalayer.utils.DateUtils
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Completable
import io.reactivex.Flowable

/**
 * Cache for the documents (files) of the catalog, on the schema of [DocumentDB]; the columns are
 * read in the order DocumentCache.extractDocument expects. The server's documents are stored in
 * documents_temp, then merged into documents once the endpoint is read ([afterAdd]).
 */
class DocumentsCache(cacheManager: CacheManager, type: DataLayer.DataLayerType?) :
    _BaseCache(cacheManager, type), DocumentProvider {

    override fun tableName() = "documents"

    override fun create() {
        // Both tables and their indexes are created together, since add and afterAdd need
        // documents_temp as much as documents.
        cacheManager.database().execSQL(DocumentDB.SQL_CREATE_ENTRIES)
        cacheManager.database().execSQL(DocumentDB.SQL_CREATE_INDEX_1)
        cacheManager.database().execSQL(DocumentDB.SQL_CREATE_INDEX_2)
        cacheManager.database().execSQL(DocumentDB.SQL_CREATE_INDEX_3)
        cacheManager.database().execSQL(DocumentDB.SQL_CREATE_INDEX_4)
        cacheManager.database().execSQL(DocumentDB.DocumentTempDB.SQL_CREATE_ENTRIES)
        cacheManager.database().execSQL(DocumentDB.DocumentTempDB.SQL_CREATE_INDEX_1)
    }

    override fun emptyInternal(deleteTable: Boolean) = DBUtils.emptyTable(cacheManager.database(), tableName(), deleteTable)

    /**
     * Emptying the staging table first keeps rows left by an interrupted sync from being merged
     * with this one.
     */
    override fun beforeAdd(
        apiMode: ApiMode,
        isRetryOrResume: Boolean,
        serverDiffConfiguration: Map<CacheManager.Cache, Boolean>
    ): Completable = Completable.fromAction { DBUtils.emptyTable(cacheManager.database(), TEMP_TABLE, false) }

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> = content.map { document ->
        val insert = DBInsert()
        // The server id goes into internal_id. _id is left for the merge in afterAdd to assign or
        // reuse.
        insert.put("internal_id", document.asLongOrNull("id"))
        insert.put("internal_type", document.asStringOrNull("internal_type"))
        insert.put("url", document.asStringOrNull("file_url"))
        insert.put("size", document.asLongOrZero("file_size"))
        insert.put("position", document.asLongOrZero("position"))
        insert.put("fileable_id", document.asLongOrNull("fileable_id"))
        insert.put("fileable_type", document.asStringOrNull("fileable_type"))
        insert.put("file_type", document.asStringOrNull("file_type"))
        insert.put("directory", document.asStringOrNull("directory"))
        // Every staged row starts as not downloaded and not ignored. Since the merge copies these
        // flags, a replaced document loses its downloaded mark.
        insert.put("downloaded", false)
        insert.put("ignored", false)
        // updated_at is parsed and stored as its time value. When the key is absent, null is
        // stored.
        insert.put("last_modification", document.asStringOrNull("updated_at")?.let { DateUtils.parseDBDate(it).time })
        // Rows go to the staging table, not documents. They only reach documents through afterAdd.
        DBInsertList(TEMP_TABLE, Lists.newArrayList(insert))
    }

    /**
     * A new document gets its row; a document whose last_modification changed replaces its row
     * (same _id), not downloaded, so its new file is downloaded; an unchanged one keeps its row.
     */
    override fun afterAdd(
        apiMode: ApiMode,
        serverDiffConfiguration: Map<CacheManager.Cache, Boolean>
    ): Completable = Completable.fromAction {
        executeInTransaction {
            // Existing rows are matched on (internal_type, fileable_type, internal_id), and their
            // _id is reused so that REPLACE overwrites them. For example, a row with _id 12 and
            // last_modification 1000 is rewritten when the staged value is 2000, and skipped when
            // it is 1000. IS NOT treats a null on either side as a change, and documents absent
            // from staging are never deleted here.
            cacheManager.database().execSQL(
                "INSERT OR REPLACE INTO ${tableName()} (_id, ${COLUMNS.joinToString()}) SELECT ${tableName()}._id, " +
                    COLUMNS.joinToString { "$TEMP_TABLE.$it" } + " FROM $TEMP_TABLE LEFT JOIN ${tableName()} USING " +
                    "(internal_type, fileable_type, internal_id) WHERE ${tableName()}._id IS NULL OR " +
                    "${tableName()}.last_modification IS NOT $TEMP_TABLE.last_modification"
            )
            // Staging is emptied inside the same transaction, so a merge that fails also keeps the
            // staged rows.
            DBUtils.emptyTable(cacheManager.database(), TEMP_TABLE, false)
        }
        // invalidate runs only after the transaction block has returned.
        invalidate()
    }

    override fun linkedTables(): List<Pair<String, String>> = Lists.newArrayList()

    /** The server's id is kept in internal_id, _id being the row's own number. */
    override fun serverIdColumn() = "internal_id"

    /**
     * Passes downloaded = false, so only documents not yet downloaded are counted. excludeIgnored
     * = true adds ignored = false, and false leaves ignored unfiltered.
     */
    override fun count(fileTypes: Set<String>, fileableTypes: Set<String>, excludeIgnored: Boolean): DataResult {
        val request = SQLBuilder.create(200).selectCount(tableName(), "_id", false).from(tableName())
        filter(request, fileTypes, fileableTypes, null, null, false, if (excludeIgnored) false else null, null)
        return cacheManager.database().query(request, DataType.LONG)
    }

    /**
     * A null or empty filter is skipped, so calling with all nulls returns every document ordered
     * by position. The eleven DataTypes follow the eleven selected columns in order.
     */
    override fun query(
        fileTypes: Set<String>?,
        fileableTypes: Set<String>?,
        fileableIds: Set<Long>?,
        fileableType: String?,
        downloaded: Boolean?,
        ignored: Boolean?,
        documentIds: Set<Long>?
    ): DataResult {
        val request = SQLBuilder.create(300)
            .select(
                tableName(), false, "_id", "internal_id", "url", "size", "position", "last_modification",
                "fileable_id", "fileable_type", "file_type", "directory", "downloaded"
            )
            .from(tableName())
        filter(request, fileTypes, fileableTypes, fileableIds, fileableType, downloaded, ignored, documentIds)
        request.orderBy(tableName(), "position", SQLBuilder.OrderBy.ASC)
        return cacheManager.database().query(
            request,
            DataType.LONG, DataType.LONG, DataType.STRING, DataType.LONG, DataType.LONG, DataType.LONG,
            DataType.LONG, DataType.STRING, DataType.STRING, DataType.STRING, DataType.BOOLEAN
        )
    }

    /**
     * documentId is the row's _id, not the server's internal_id.
     */
    override fun markDocumentDownloaded(documentId: Long) {
        val values = DBInsert()
        values.put("downloaded", true)
        cacheManager.database().update(
            listOf(DBInsertList(tableName(), listOf(values))),
            SQLBuilder.simpleCondition(tableName(), "_id", documentId)
        )
    }

    /**
     * Each supplied filter adds a condition to the same request. fileableTypes and fileableType
     * can both apply at once, in which case the single type must also be in the set.
     */
    private fun filter(
        request: SQLBuilder,
        fileTypes: Set<String>?,
        fileableTypes: Set<String>?,
        fileableIds: Set<Long>?,
        fileableType: String?,
        downloaded: Boolean?,
        ignored: Boolean?,
        documentIds: Set<Long>?
    ) {
        if (!fileTypes.isNullOrEmpty()) request.whereInStrings(tableName(), "file_type", fileTypes)
        if (!fileableTypes.isNullOrEmpty()) request.whereInStrings(tableName(), "fileable_type", fileableTypes)
        if (!fileableIds.isNullOrEmpty()) request.whereIn(tableName(), "fileable_id", fileableIds)
        if (fileableType != null) request.whereString(tableName(), "fileable_type", fileableType)
        if (downloaded != null) request.whereBoolean(tableName(), "downloaded", downloaded)
        if (ignored != null) request.whereBoolean(tableName(), "ignored", ignored)
        if (!documentIds.isNullOrEmpty()) request.whereIn(tableName(), "_id", documentIds)
    }

    private companion object {
        const val TEMP_TABLE = "documents_temp"
        /**
         * The merge in afterAdd names these columns in both tables, so both schemas must contain
         * each of them. _id is left out on purpose, because the merge supplies it from the join.
         */
        val COLUMNS = listOf(
            "internal_id", "internal_type", "url", "size", "position", "fileable_id", "fileable_type",
            "file_type", "directory", "downloaded", "ignored", "last_modification"
        )
    }
}
