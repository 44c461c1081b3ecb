/*
 * Unchecked error type carrying only a message, with no cause.
 */
package com.talrerel.osmose.core.controller.exceptions

class NoModelException(detailMessage: String) : RuntimeException(detailMessage)
