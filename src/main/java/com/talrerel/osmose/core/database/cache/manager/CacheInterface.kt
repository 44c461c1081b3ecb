package com.talrerel.osmose.core.database.cache.manager

import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsertList
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Completable
import io.reactivex.Flowable
import java.io.File

/**
 * One table (or group of tables) of the catalog cache: how it is created, how the server's items
 * become rows, and what is done around an update.
 */
interface CacheInterface {
    fun tableName(): String

    /** Creates the tables and indexes of this cache. */
    fun create()

    /** Maps the server's items of one call to the rows to insert. */
    fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList>

    fun linkedTables(): List<Pair<String, String>>

    /** Drops what the data layers read from this cache, so they read the new rows. */
    fun invalidate()

    fun beforeAdd(
        apiMode: ApiMode,
        isRetryOrResume: Boolean,
        serverDiffConfiguration: Map<CacheManager.Cache, Boolean>
    ): Completable

    fun afterAdd(
        apiMode: ApiMode,
        serverDiffConfiguration: Map<CacheManager.Cache, Boolean>
    ): Completable

    fun filesToDelete(ids: List<Long>): List<File>
}
