package com.talrerel.osmose.core.model.enums.project;

/**
 * The project fields a project search can be made on.
 */
public enum SearchField {
    NAME,
    PRICE,
    CUSTOMER,
    USER_LOGIN,
    CUSTOM_TAGS
}
