/*
 * Unchecked error type carrying only a message, with no cause.
 */
package com.talrerel.osmose.core.controller.exceptions

class CaptureCreationException(detailMessage: String) : RuntimeException(detailMessage)
