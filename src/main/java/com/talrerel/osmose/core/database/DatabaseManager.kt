package com.talrerel.osmose.core.database

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * This is the base class for database managers, for example, a StorageManager, or a CacheManager.
 * All database managers should call methods from this class.
 *
 */
abstract class DatabaseManager : BaseDatabase {
    private val transactionLock = ReentrantLock()
    /**
     * Counts nested executeInTransaction calls still open inside the outermost one; it is back to
     * 1 only when every nested action returned normally.
     */
    private var pendingTransactionSuccess = 0
    private var databaseImplementation: DatabaseInterface? = null

    /**
     * Returns the database interface used internally by this database manager.
     */
    fun database(): DatabaseInterface = databaseImplementation!!

    /**
     * {@inheritDoc}
     */
    override fun linkToImplementation(databaseImplementation: DatabaseInterface) {
        this.databaseImplementation = databaseImplementation
    }

    /**
     * {@inheritDoc}
     */
    override fun executeInTransaction(action: () -> Unit) {
        transactionLock.withLock<Unit> {
            // Nested calls share the outermost transaction; only the outermost call begins and ends it.
            try {
                // The lock is reentrant, so a hold count of 1 marks the outermost call on this
                // thread.
                if (transactionLock.holdCount == 1) {
                    database().beginTransaction()
                    pendingTransactionSuccess = 1
                } else {
                    pendingTransactionSuccess++
                }
                action()
                if (transactionLock.holdCount == 1) {
                    // If a nested action threw, its decrement was skipped, so the count stays
                    // above 1 and the transaction is never marked successful.
                    if (pendingTransactionSuccess == 1) {
                        database().setTransactionSuccessful()
                    }
                } else {
                    pendingTransactionSuccess--
                }
            } finally {
                // Runs even when the action throws, so the outermost transaction is always ended
                // and the lock released.
                if (transactionLock.holdCount == 1) {
                    database().endTransaction()
                }
            }
        }
    }
}
