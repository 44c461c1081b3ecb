/*
 * Unchecked runtime exception that carries only a detail message.
 */
package com.talrerel.osmose.core.datalayer.exceptions

class BrokenProjectException(detailMessage: String) : RuntimeException(detailMessage)
