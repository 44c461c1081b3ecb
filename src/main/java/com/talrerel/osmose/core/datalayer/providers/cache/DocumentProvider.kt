package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.cache.DataResult

/**
 * Reads the documents (files) of the catalog and records which ones were downloaded. A null or
 * empty set filters nothing.
 */
interface DocumentProvider {
    /** One row, one column: the number of documents not yet downloaded. */
    fun count(fileTypes: Set<String>, fileableTypes: Set<String>, excludeIgnored: Boolean = false): DataResult

    fun query(
        fileTypes: Set<String>?,
        fileableTypes: Set<String>?,
        fileableIds: Set<Long>?,
        fileableType: String?,
        downloaded: Boolean?,
        ignored: Boolean?,
        documentIds: Set<Long>?
    ): DataResult

    fun markDocumentDownloaded(documentId: Long)
}
