package com.talrerel.osmose.core.database.storage

import com.talrerel.osmose.core.database.DatabaseManager
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.datalayer.providers.LocalProvider
import com.talrerel.osmose.core.datalayer.providers.local.ConfigurationProvider
import com.talrerel.osmose.core.datalayer.providers.local.EnvironmentProvider
import com.talrerel.osmose.core.datalayer.providers.local.LocalTagProvider
import com.talrerel.osmose.core.datalayer.providers.local.ProjectProvider

/**
 * The local database, which keeps what the user made: projects with their environments,
 * configurations, tags, bookmarks and the cart. Its
 * storages create their tables when the database file is created.
 */
class StorageManager : DatabaseManager(), LocalProvider {
    private val configurations = ConfigurationStorage(this, null)
    private val tags = TagStorage(this)
    private val projects = ProjectStorage(this, DataLayer.DataLayerType.PROJECTS)
    private val environments = EnvironmentsStorage(this, DataLayer.DataLayerType.ENVIRONMENTS)
    private val bookmarks = BookmarkStorage(this)
    private val cart = CartStorage(this)
    private val storages: List<BaseStorage> = listOf(projects, configurations, environments, tags, bookmarks, cart)

    override fun onCreate() {
        storages.forEach { it.create() }
    }

    /**
     * The storages hold no upgrade steps, and their tables hold the user's own data, so an
     * upgrade leaves them as they are.
     */
    override fun onUpgrade(oldVersion: Int, newVersion: Int): Boolean = false

    override fun configuration(): ConfigurationProvider = configurations

    override fun project(): ProjectProvider = projects

    override fun environment(): EnvironmentProvider = environments

    override fun localTag(): LocalTagProvider = tags

    fun bookmarks(): BookmarkStorage = bookmarks

    internal fun cart(): CartStorage = cart
}
