/*
 * Wraps a catalog item as an immutable search field. The id, type, search type and predefined
 * field are all read from the item, while optional lowest and highest bounds and the entered text,
 * min and max are carried alongside. The two factories build a field with no value entered, and
 * withValues copies a field with new entered values while keeping its item and bounds.
 */
package com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.furniture.SearchField;
import com.talrerel.osmose.core.model.objects.runtime.search.generic.GenericField;
import com.talrerel.osmose.core.model.objects.server.AbstractItem;

import java.math.BigDecimal;

/**
 * A furniture field of the catalog search: a predefined furniture field or a datasheet field.
 * Numeric fields know the lowest and highest values of the catalog.
 */
public final class FurnitureField extends GenericField<SearchField> {
    public final AbstractItem item;
    /**
     * These are the catalog's extremes and differ from minValue and maxValue, which the user
     * entered; isValid checks only the entered range.
     */
    public final Optional<BigDecimal> lowest;
    public final Optional<BigDecimal> highest;

    private FurnitureField(final AbstractItem item, final Optional<BigDecimal> lowest,
                           final Optional<BigDecimal> highest, final Optional<String> text,
                           final Optional<BigDecimal> min, final Optional<BigDecimal> max) {
        super(item.id(), item.type(), item.searchType(), item.predefinedSearchField(), text, min, max);
        this.item = item;
        this.lowest = lowest;
        this.highest = highest;
    }

    public static FurnitureField from(final AbstractItem item) {
        return new FurnitureField(item, Optional.<BigDecimal>absent(), Optional.<BigDecimal>absent(),
                Optional.<String>absent(), Optional.<BigDecimal>absent(), Optional.<BigDecimal>absent());
    }

    /**
     * Both bounds go through Optional.of, so a null bound throws here.
     */
    public static FurnitureField from(final AbstractItem item, final BigDecimal lowest, final BigDecimal highest) {
        return new FurnitureField(item, Optional.of(lowest), Optional.of(highest),
                Optional.<String>absent(), Optional.<BigDecimal>absent(), Optional.<BigDecimal>absent());
    }

    /** This field with the value entered for it. */
    public FurnitureField withValues(final Optional<String> text, final Optional<BigDecimal> min,
                                     final Optional<BigDecimal> max) {
        // The copy has the same item id, so equals and hashCode treat it as the same field, and
        // Search.set replaces the previous entry.
        return new FurnitureField(item, lowest, highest, text, min, max);
    }
}
