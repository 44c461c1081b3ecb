package com.talrerel.osmose.core.controller.exceptions

/** An answer of the server that could not be read. */
class ParseExceptions(detailMessage: String, cause: Throwable) : RuntimeException(detailMessage, cause) {
    companion object {
        @JvmStatic
        fun isParseError(error: Throwable): Boolean = error is ParseExceptions
    }
}
