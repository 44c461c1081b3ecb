package com.talrerel.osmose.core.controller.exceptions

import java.io.IOException

/**
 * A write that failed because the device has no space left (ENOSPC), kept apart from other IO
 * errors so the user is told to free space instead of to retry.
 */
class ErrorMapper(cause: Throwable) : IOException(cause.message, cause) {
    companion object {
        @JvmStatic
        fun isNotEnoughSpace(error: Throwable): Boolean = error is ErrorMapper

        @JvmStatic
        fun isServerError(error: Throwable): Boolean = error is ServerFailureException
    }
}
