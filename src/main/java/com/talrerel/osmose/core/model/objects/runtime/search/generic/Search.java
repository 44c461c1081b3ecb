package com.talrerel.osmose.core.model.objects.runtime.search.generic;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The values a search is made with, one per field, in the order they were entered.
 * @param <F> the fields of the searched items.
 */
public abstract class Search<F extends GenericField<?>> implements Serializable {
    private final Map<Long, F> fields = new LinkedHashMap<>();

    /**
     * Stores the field with the value entered for it, in place of the field's previous value.
     */
    public final void set(final F field) {
        fields.put(field.id, field);
    }

    /** The field of the id as last stored, or null. */
    public final F field(final long id) {
        return fields.get(id);
    }

    public final List<F> activatedPredefinedFields() {
        final List<F> activated = Lists.newArrayList();
        for (final F field : fields.values()) {
            if (field.isActivated() && field.predefined.isPresent()) {
                activated.add(field);
            }
        }
        return activated;
    }

    public final boolean isActivated() {
        for (final F field : fields.values()) {
            if (field.isActivated()) {
                return true;
            }
        }
        return false;
    }

    public final void reset() {
        fields.clear();
    }
}
