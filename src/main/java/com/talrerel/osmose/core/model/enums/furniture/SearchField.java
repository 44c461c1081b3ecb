package com.talrerel.osmose.core.model.enums.furniture;

/**
 * The furniture fields a catalog search can be made on, besides its datasheet fields.
 */
public enum SearchField {
    SIMPLE_SEARCH,
    NAME,
    REFERENCE,
    COLLECTION,
    PROVIDER,
    X,
    Y,
    Z
}
