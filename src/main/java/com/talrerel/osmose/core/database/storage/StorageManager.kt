package com.talrerel.osmose.core.database.storage

import com.talrerel.osmose.core.database.DatabaseManager
import com.talrerel.osmose.core.datalayer.providers.local.ConfigurationProvider
import com.talrerel.osmose.core.datalayer.providers.local.LocalTagProvider

/**
 * The local database, which keeps what the user made: configurations, tags and bookmarks. Its
 * storages create their tables when the database file is created.
 */
class StorageManager : DatabaseManager() {
    private val configurations = ConfigurationStorage(this, null)
    private val tags = TagStorage(this)
    private val storages: List<BaseStorage> = listOf(configurations, tags, BookmarkStorage(this))

    override fun onCreate() {
        storages.forEach { it.create() }
    }

    /**
     * The storages hold no upgrade steps, and their tables hold the user's own data, so an
     * upgrade leaves them as they are.
     */
    override fun onUpgrade(oldVersion: Int, newVersion: Int): Boolean = false

    fun configuration(): ConfigurationProvider = configurations

    fun localTag(): LocalTagProvider = tags
}
