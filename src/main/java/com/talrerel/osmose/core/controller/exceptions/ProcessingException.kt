/*
 * Unchecked error built from a message alone, or a message with its cause.
 */
package com.talrerel.osmose.core.controller.exceptions

class ProcessingException : RuntimeException {
    constructor(detailMessage: String) : super(detailMessage)
    constructor(detailMessage: String, cause: Throwable) : super(detailMessage, cause)
}
