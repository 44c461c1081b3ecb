/*
 * A project tag made of a name and a category, with the category read from its stored string
 * value. Equality, hash and order use only the category and the name, never the id. So a tag read
 * back from storage matches an unsaved tag with the same name and category.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import com.talrerel.osmose.core.model.interfaces.Tag;
import com.talrerel.osmose.core.utils.ObjectUtils;

import java.io.Serializable;

/**
 * A tag the user put on a project, in one of the tag categories.
 */
public class LocalTag implements Tag, Serializable, Comparable<LocalTag> {
    /** The kinds of project tags, with the value stored for them. */
    public enum ProjectTagCategory {
        CUSTOMER_NAME("customer_name"),
        USER_LOGIN("user_login"),
        CUSTOM("custom");

        public final String dbValue;

        ProjectTagCategory(final String dbValue) {
            this.dbValue = dbValue;
        }

        /** Throws IllegalArgumentException for an unknown stored value. */
        public static ProjectTagCategory fromDbValue(final String dbValue) {
            for (final ProjectTagCategory category : values()) {
                // Matching is exact and case-sensitive: "custom" gives CUSTOM, but "Custom" falls
                // through to the exception.
                if (category.dbValue.equals(dbValue)) {
                    return category;
                }
            }
            throw new IllegalArgumentException("Unrecognized tag category : " + dbValue);
        }
    }

    private final String name;
    private final ProjectTagCategory category;
    /** -1 until the tag is stored. */
    private long id = -1;

    public LocalTag(final String name, final String categoryDbValue) {
        this.name = name;
        // An unknown category value makes construction throw, so no tag exists with a null
        // category.
        this.category = ProjectTagCategory.fromDbValue(categoryDbValue);
    }

    /** A stored tag, read back with its id. */
    public LocalTag(final long id, final String name, final String categoryDbValue) {
        this(name, categoryDbValue);
        this.id = id;
    }

    @Override
    public final long id() {
        return id;
    }

    public final void setId(final long id) {
        this.id = id;
    }

    @Override
    public final String name() {
        return name;
    }

    public final ProjectTagCategory category() {
        return category;
    }

    @Override
    public boolean equals(final Object other) {
        // Because the id is ignored here, Project.addTagOfCategory treats a new tag as already
        // present when a stored tag has the same name and category.
        return other instanceof LocalTag
                && ((LocalTag) other).category == category
                && ((LocalTag) other).name.equals(name);
    }

    @Override
    public int hashCode() {
        // Leaves out the id, so the hash stays consistent with equals.
        return ObjectUtils.hash(name.hashCode(), category);
    }

    @Override
    public int compareTo(final LocalTag other) {
        // Categories sort by their declaration order (CUSTOMER_NAME, USER_LOGIN, CUSTOM), not by
        // their stored strings.
        final int compare = category.compareTo(other.category);
        return compare != 0 ? compare : name.compareTo(other.name);
    }

    @Override
    public String toString() {
        return name;
    }
}
