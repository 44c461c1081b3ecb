package com.talrerel.osmose.core.model.enums.category_child;

/**
 * The kinds of items a category holds.
 */
public enum ChildType {
    FURNITURE,
    SERVER_CAPTURE
}
