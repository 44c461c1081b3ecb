package com.talrerel.osmose.android.exception

/**
 * A link that opened the application names nothing it can show.
 */
class InvalidDeepLinkException(message: String, cause: Throwable? = null) : Exception(message, cause)
