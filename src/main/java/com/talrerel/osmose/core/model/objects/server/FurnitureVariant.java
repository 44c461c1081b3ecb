/*
 * Models a furniture variant whose natural order is position, then name, then id. Equality and
 * hashing use only the id, so sorting and set membership rest on different fields.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.utils.ObjectUtils;

import java.io.Serializable;

/**
 * A variant of a furniture (e.g. a size), sorted by position then name.
 */
public class FurnitureVariant implements Serializable, Comparable<FurnitureVariant> {
    private final long id;
    private final String reference;
    private final String name;
    private final long position;
    private final boolean isDefault;

    public FurnitureVariant(final long id, final String reference, final String name, final long position, final boolean isDefault) {
        this.id = id;
        this.reference = reference;
        this.name = name;
        this.position = position;
        this.isDefault = isDefault;
    }

    public final long id() {
        return id;
    }

    public final String reference() {
        return reference;
    }

    public final String name() {
        return name;
    }

    public final boolean isDefault() {
        return isDefault;
    }

    @Override
    public int compareTo(final FurnitureVariant other) {
        // Example: positions 1 and 2 order by position alone. Two variants both at position 3 fall
        // through to the name, and only when the names also tie does the id decide, so variants
        // with distinct ids never compare as 0.
        int compare = Long.compare(position, other.position);
        if (compare == 0) {
            compare = ObjectUtils.compare(name, other.name);
        }
        return compare != 0 ? compare : Long.compare(id, other.id);
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof FurnitureVariant && ((FurnitureVariant) other).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does, keeping the hash
        // consistent with the id-only equals.
        return (int) (id ^ (id >>> 32));
    }

    /** The name, shown in the variant chooser. */
    @Override
    public String toString() {
        return name;
    }
}
