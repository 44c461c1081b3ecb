package com.talrerel.osmose.core.database

import com.talrerel.osmose.core.datalayer.providers.BaseProvider

/**
 * This class represents a local database. Its interface focuses on
 * methods that require specific treatments to be run, and leaves
 * simpler methods (i.e.: misc utility methods) to be run directly by the
 * implementation.
 *
 */
interface BaseDatabase : BaseProvider {
    /**
     * Called when the database is linked to a DatabaseImplementation. All operations
     * needed to be executed after the [linkToImplementation] must be called from here.
     */
    fun onCreate()

    /**
     * Called when the database needs to update its schema. The order in which the queries are
     * executed here is important, as some of them can depend on results from others.
     *
     * @param oldVersion The previous version number of the database.
     * @param newVersion The new version number of the database.
     * @return Whether or not the data schema has changed.
     */
    fun onUpgrade(oldVersion: Int, newVersion: Int): Boolean

    /**
     * Links the database to its implementation.
     *
     * @param databaseImplementation The platform custom implementation.
     */
    fun linkToImplementation(databaseImplementation: DatabaseInterface)
}
