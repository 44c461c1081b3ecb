/*
 * Unchecked error that keeps both a message and its causing throwable.
 */
package com.talrerel.osmose.core.controller.exceptions

class LineEditException(detailMessage: String, cause: Throwable) : RuntimeException(detailMessage, cause)
