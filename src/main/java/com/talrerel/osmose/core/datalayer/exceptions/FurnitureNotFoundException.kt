package com.talrerel.osmose.core.datalayer.exceptions

/**
 * Thrown when no furniture answers the id or reference asked for.
 */
class FurnitureNotFoundException(detailMessage: String) : RuntimeException(detailMessage)
