/*
 * Holds a furniture collection built from a mutable CollectionTempData carrier. Only the name can
 * change afterward, and identity rests on the id alone.
 */
package com.talrerel.osmose.core.model.objects.server;

import java.io.Serializable;

/**
 * A furniture collection.
 */
public class FCollection implements Serializable {
    private final long id;
    private String name;

    public FCollection(final CollectionTempData data) {
        id = data.id;
        name = data.name;
    }

    public final long id() {
        return id;
    }

    public final String name() {
        return name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof FCollection && ((FCollection) other).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of the id into an int, as Long.hashCode does, so
        // collections equal by id hash alike even when their names differ.
        return (int) (id ^ (id >>> 32));
    }

    public static class CollectionTempData {
        public long id;
        public String name = "";
    }
}
