package com.talrerel.osmose.core.controller.exceptions

/**
 * An error after which the request is tried again in [delaySeconds] seconds; [fromCache] tells the
 * failure came from reading the local cache.
 */
class RetryableException(
    cause: Throwable,
    val fromCache: Boolean,
    val delaySeconds: Int
) : RuntimeException(cause)
