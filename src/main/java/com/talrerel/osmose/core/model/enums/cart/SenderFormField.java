package com.talrerel.osmose.core.model.enums.cart;

/**
 * The fields of the sender form, with their group and whether they are chosen from a list.
 */
public enum SenderFormField {
    STORE(SenderFormCategory.STORE, true),
    PHONE(SenderFormCategory.PHONE, false),
    FIRST_NAME(SenderFormCategory.NAME, false),
    LAST_NAME(SenderFormCategory.NAME, false),
    STREET(SenderFormCategory.ADDRESS, false),
    ZIPCODE(SenderFormCategory.ADDRESS, false),
    CITY(SenderFormCategory.ADDRESS, false);

    public final SenderFormCategory category;
    public final boolean isPredefinedList;

    SenderFormField(final SenderFormCategory category, final boolean isPredefinedList) {
        this.category = category;
        this.isPredefinedList = isPredefinedList;
    }
}
