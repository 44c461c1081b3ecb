/*
 * Strips wrapper exceptions so the underlying cause can be classified.
 */
package com.talrerel.osmose.core.controller.exceptions

import java.util.concurrent.ExecutionException

object ExceptionCleaner {
    @JvmStatic
    fun unwrapThrowable(errorParam: Throwable): Throwable {
        var error = errorParam
        var currentClass: Class<*> = error::class.java

        // Only an exact RuntimeException or ExecutionException is unwrapped, not a subclass; the
        // loop stops at any other type or at a null cause.
        while ((currentClass == RuntimeException::class.java ||
            currentClass == ExecutionException::class.java) &&
            error.cause != null
        ) {
            error = error.cause!!
            currentClass = error::class.java
        }

        return error
    }
}
