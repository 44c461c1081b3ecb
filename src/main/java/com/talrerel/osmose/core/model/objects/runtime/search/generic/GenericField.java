package com.talrerel.osmose.core.model.objects.runtime.search.generic;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType;
import com.talrerel.osmose.core.model.enums.fields.FieldType;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A field of a search with the value entered for it: a text to contain (CONTAINS) or a
 * min/max range (MINMAX). A field with no value entered is not activated.
 * @param <P> the predefined fields of the searched items.
 */
public abstract class GenericField<P extends Enum<P>> implements Serializable {
    public final long id;
    public final FieldType type;
    public final FieldSearchType searchType;
    public final Optional<P> predefined;
    public final Optional<String> textMainValue;
    public final Optional<BigDecimal> minValue;
    public final Optional<BigDecimal> maxValue;

    protected GenericField(final long id, final FieldType type, final FieldSearchType searchType,
                           final Optional<P> predefined, final Optional<String> textMainValue,
                           final Optional<BigDecimal> minValue, final Optional<BigDecimal> maxValue) {
        this.id = id;
        this.type = type;
        this.searchType = searchType;
        this.predefined = predefined;
        this.textMainValue = textMainValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /** This field with the value entered for it. */
    public abstract GenericField<P> withValues(Optional<String> text, Optional<BigDecimal> min, Optional<BigDecimal> max);

    public final boolean isActivated() {
        return searchType == FieldSearchType.MINMAX ? minValue.isPresent() || maxValue.isPresent()
                : textMainValue.isPresent() && !textMainValue.get().trim().isEmpty();
    }

    /**
     * A value is valid when it lies in the range entered, bounds included.
     */
    public final boolean isValid(final BigDecimal value) {
        return (!minValue.isPresent() || value.compareTo(minValue.get()) >= 0)
                && (!maxValue.isPresent() || value.compareTo(maxValue.get()) <= 0);
    }

    @Override
    public boolean equals(final Object other) {
        return other != null && other.getClass() == getClass() && ((GenericField<?>) other).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
