package com.talrerel.osmose.core.database

import com.talrerel.osmose.core.database.cache.manager.CacheManager
import com.talrerel.osmose.core.database.storage.CartStorage
import com.talrerel.osmose.core.database.storage.StorageManager
import com.talrerel.osmose.core.datalayer.providers.CacheProvider
import com.talrerel.osmose.core.datalayer.providers.DataProvider
import com.talrerel.osmose.core.datalayer.providers.LocalProvider

/**
 * Instances can only be built from inside this class; other code reaches the shared one through
 * the static accessors below.
 */
class Database private constructor(private val infoProvider: DatabaseApp) : DataProvider {

    private val cache = CacheManager()
    private val storage = StorageManager()
    /**
     * {@inheritDoc}
     */
    override fun local(): LocalProvider {
        // Every call returns the same StorageManager, created once with this instance.
        return storage
    }

    /**
     * {@inheritDoc}
     */
    override fun getCached(): CacheProvider {
        return cache
    }

    /** Whether the catalog is read from the server's cached jsons rather than endpoint by endpoint. */
    fun isCached(): Boolean = infoProvider.useServerDiff()

    companion object {

        /**
         * Every static accessor dereferences this with !!, so calling any of them while it is null
         * throws a NullPointerException.
         */
        private var instance: Database? = null

        /**
         * Builds the shared database once; the app's start calls it before it opens the database
         * files ([StorageManager] and [CacheManager] are their schemas).
         */
        @JvmStatic
        fun initialize(infoProvider: DatabaseApp) {
            if (instance == null) {
                instance = Database(infoProvider)
            }
        }

        @JvmStatic
        fun instance(): Database = instance!!

        /**
         * @return The [StorageManager] associated with this database.
         */
        @JvmStatic
        fun storage(): StorageManager = Database.instance!!.storage

        /**
         * @return The [CacheManager] associated with this database.
         */
        @JvmStatic
        fun cache(): CacheManager = Database.instance!!.cache

        /**
         * @return The cart kept in the [StorageManager].
         */
        @JvmStatic
        internal fun cart(): CartStorage = storage().cart()

        /**
         * @return Application data needed for the database instantiation.
         */
        @JvmStatic
        fun infoProvider(): DatabaseApp = instance!!.infoProvider
    }
}
