package com.talrerel.osmose.core.datalayer.exceptions

/**
 * Thrown when the marker document of an item is missing or unreadable.
 */
class MissingMarkerException(detailMessage: String) : RuntimeException(detailMessage)
