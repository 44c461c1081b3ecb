/*
 * Keeps sender form answers keyed by field and returns them as optionals, absent for fields never
 * saved.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.cart.SenderFormField;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

/**
 * The values entered in the sender form; fields that were hidden have none.
 */
public class SenderFormResult implements Serializable {
    private final Map<SenderFormField, String> values = new EnumMap<>(SenderFormField.class);

    /**
     * Saving again for a field replaces its value; saving null makes valueOf report absent.
     */
    public final void save(final SenderFormField field, final String value) {
        values.put(field, value);
    }

    public final Optional<String> valueOf(final SenderFormField field) {
        return Optional.fromNullable(values.get(field));
    }
}
