/*
 * Declares the table creation and emptying contract for storages and routes transactional work
 * through the shared StorageManager.
 */
package com.talrerel.osmose.core.database.storage

import com.talrerel.osmose.core.cache.DataLayer

abstract class BaseStorage(val storageManager: StorageManager, private val associatedDataLayer: DataLayer.DataLayerType?) {
    internal abstract fun create()

    internal abstract fun empty()

    internal fun executeInTransaction(action: () -> Unit) {
        storageManager.executeInTransaction(action)
    }
}
