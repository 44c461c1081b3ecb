/*
 * Marks a refused connection; isConnectionError tests only the error itself, so a wrapped one
 * gives false.
 */
package com.talrerel.osmose.core.controller.exceptions

/** The server refused the connection (forbidden). */
class ConnectionExceptions(detailMessage: String) : RuntimeException(detailMessage) {
    companion object {
        @JvmStatic
        fun isConnectionError(error: Throwable): Boolean = error is ConnectionExceptions
    }
}
