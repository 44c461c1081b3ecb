/*
 * Lazily builds a single T from a creator lambda on the first read of instance and returns that
 * same object afterwards.
 */
package com.talrerel.osmose.core.toolskt

open class SingletonHolder<out T : Any>(creator: () -> T) {
    private var creator: (() -> T)? = creator
    /**
     * Volatile so the unsynchronized first read sees a fully published instance.
     */
    @Volatile
    private var internalInstance: T? = null
    // Double-checked locking: the creator runs at most once and is released afterwards.
    val instance: T
        get() {
            val checkInstance = internalInstance
            if (checkInstance != null)
                return checkInstance
            return synchronized(this) {
                val checkInstanceAgain = internalInstance
                if (checkInstanceAgain != null)
                    checkInstanceAgain
                else {
                    // If the creator throws, instance stays null and the creator is kept, so the
                    // next read tries again.
                    val newInstance = creator!!()
                    internalInstance = newInstance
                    creator = null
                    newInstance
                }
            }
        }
}
