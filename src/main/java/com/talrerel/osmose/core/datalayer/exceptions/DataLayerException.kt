package com.talrerel.osmose.core.datalayer.exceptions

/**
 * Unchecked, so it can be thrown through callbacks and streams without being declared; keeps the
 * loader error that caused it.
 */
class DataLayerException(detailMessage: String, cause: Throwable) : RuntimeException(detailMessage, cause)
