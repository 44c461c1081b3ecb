package com.talrerel.osmose.core.model.objects.server;

import java.io.Serializable;

/**
 * A datasheet field of a furniture: a label and its value.
 */
public class FurnitureDynamicField implements Serializable {
    private final String name;
    private final String value;

    public FurnitureDynamicField(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    public final String name() {
        return name;
    }

    public final String value() {
        return value;
    }
}
