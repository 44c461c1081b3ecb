package com.talrerel.osmose.core.model.enums.cart;

/**
 * The groups of fields of the sender form, shown or hidden together.
 */
public enum SenderFormCategory {
    STORE,
    PHONE,
    NAME,
    ADDRESS
}
