/*
 * Maps sort-order strings to constants: fromValue scans values() for an exact serverValue match
 * and throws IllegalArgumentException otherwise, while safeFromValue first lowercases the input
 * (null becoming empty) and falls back to NAME_DSC.
 */
package com.talrerel.osmose.core.model.enums;

import java.util.Locale;

public enum SortingOrder {
    DEFAULT("default"),
    POSITION("position"),
    FAMILY_ASC("family_asc"),
    FAMILY_DSC("family_desc"),
    NAME_ASC("name_asc"),
    NAME_DSC("name_desc"),
    PRICE_ASC("price_asc"),
    PRICE_DSC("price_desc");

    public static SortingOrder safeFromValue(final String from) {
        final String value = (from == null ? "" : from).toLowerCase(Locale.ENGLISH);
        try {
            return fromValue(value);
        } catch (final IllegalArgumentException unknownSortingOrder) {
            // Example: "PRICE_DSC" lowercases to "price_dsc", which matches no serverValue (that
            // constant uses "price_desc"), so NAME_DSC is returned; null input lands here too.
            return SortingOrder.NAME_DSC;
        }
    }

    public static SortingOrder fromValue(final String from) {
        for (final SortingOrder order : SortingOrder.values())
            if (order.serverValue.equals(from)) return order;
        throw new IllegalArgumentException("Unrecognized sorting order : " + from);
    }

    private final String serverValue;

    SortingOrder(final String serverValue) {
        this.serverValue = serverValue;
    }

    public final String serverValue() {
        return serverValue;
    }
}
