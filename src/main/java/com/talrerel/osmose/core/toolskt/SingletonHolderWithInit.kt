/*
 * Holds one T built from an argument; initialize must run before instance is read, and later calls
 * ignore their argument and return the existing object.
 */
package com.talrerel.osmose.core.toolskt

open class SingletonHolderWithInit<out T : Any, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile
    private var internalInstance: T? = null

    val instance: T
        get() = internalInstance!!

    fun initialize(arg: A): T {
        val checkInstance = internalInstance
        if (checkInstance != null) {
            return checkInstance
        }

        return synchronized(this) {
            val checkInstanceAgain = internalInstance
            if (checkInstanceAgain != null) {
                checkInstanceAgain
            } else {
                // A throwing creator leaves the instance unset, so a later initialize can try
                // again.
                val newInstance = creator!!(arg)
                internalInstance = newInstance
                creator = null
                newInstance
            }
        }
    }
}
