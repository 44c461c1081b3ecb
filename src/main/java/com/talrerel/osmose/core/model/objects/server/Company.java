package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.utils.ObjectUtils;

import java.io.Serializable;

/**
 * The company a catalog belongs to (a row of the companies endpoint); companies are equal by id.
 */
public class Company implements Serializable {
    private final long id;
    private final String name;

    public Company(final long id, final String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof Company && ((Company) other).id == id;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hash(0, id);
    }
}
