package com.talrerel.osmose.core.datalayer.providers

/**
 * Shared by providers whose work must be grouped into a single transaction.
 */
interface BaseProvider {

    /**
     * Executes the given action in a transaction.
     */
    fun executeInTransaction(action: () -> Unit)
}
