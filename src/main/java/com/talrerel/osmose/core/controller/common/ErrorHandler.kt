package com.talrerel.osmose.core.controller.common

/**
 * Receives errors already built as ErrorBuilder.TalrerelError rather than raw throwables.
 */
interface ErrorHandler {
    fun onError(error: ErrorBuilder.TalrerelError)
}
