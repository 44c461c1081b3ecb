/*
 * Holds one searchable furniture datasheet field as immutable values, copied from a mutable
 * AbstractItemTempData that a loader fills in and then hands to the constructor. Fields the loader
 * leaves unset keep the holder's defaults: a text field with an empty name, no icon, units,
 * predefined field or search name, and search disabled.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType;
import com.talrerel.osmose.core.model.enums.fields.FieldType;
import com.talrerel.osmose.core.model.enums.furniture.SearchField;

import java.io.Serializable;

/**
 * A field of the furniture datasheet, and how it can be searched: a predefined furniture field
 * (name, reference, dimensions...) or a datasheet field of the catalog.
 */
public class AbstractItem implements Serializable {
    private final long id;
    private final FieldType type;
    private final String name;
    private final long position;
    private final Optional<String> icon;
    private final Optional<String> units;
    /**
     * Set by Catalog.SearchConfiguration for the predefined furniture fields. It is absent by
     * default.
     */
    private final Optional<SearchField> predefinedSearchField;
    private final FieldSearchType searchType;
    private final Optional<String> searchName;

    /**
     * Reads each value of data once. Later reassignments in data do not reach this item, but the
     * Optional objects themselves are shared.
     */
    public AbstractItem(final AbstractItemTempData data) {
        id = data.id;
        type = data.type;
        name = data.name;
        position = data.position;
        icon = data.icon;
        units = data.units;
        predefinedSearchField = data.predefinedSearchField;
        searchType = data.searchType;
        searchName = data.searchName;
    }

    public final long id() {
        return id;
    }

    public final FieldType type() {
        return type;
    }

    public final String name() {
        return name;
    }

    public final long position() {
        return position;
    }

    public final Optional<String> icon() {
        return icon;
    }

    public final Optional<String> units() {
        return units;
    }

    public final Optional<SearchField> predefinedSearchField() {
        return predefinedSearchField;
    }

    public final FieldSearchType searchType() {
        return searchType;
    }

    /** The name shown in the search, when it differs from the field name. */
    public final Optional<String> searchName() {
        return searchName;
    }

    /**
     * Mutable holder that is filled field by field before the item is built. Whatever is left
     * unset here is what the item ends up with.
     */
    public static class AbstractItemTempData {
        public long id;
        public FieldType type = FieldType.TEXT;
        public String name = "";
        public long position;
        public Optional<String> icon = Optional.absent();
        public Optional<String> units = Optional.absent();
        public Optional<SearchField> predefinedSearchField = Optional.absent();
        public FieldSearchType searchType = FieldSearchType.DISABLED;
        public Optional<String> searchName = Optional.absent();
    }
}
