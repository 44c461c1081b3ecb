/*
 * Defines a project search field as an immutable GenericField. Its id, type, search type and
 * optional predefined field are passed in directly rather than read from an item. The factory
 * builds a field with no value entered, so it starts not activated. withValues returns a copy that
 * carries the entered text, min and max.
 */
package com.talrerel.osmose.core.model.objects.runtime.search.generic.projects;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType;
import com.talrerel.osmose.core.model.enums.fields.FieldType;
import com.talrerel.osmose.core.model.enums.project.SearchField;
import com.talrerel.osmose.core.model.objects.runtime.search.generic.GenericField;

import java.math.BigDecimal;

/**
 * A project field of the project search.
 */
public final class ProjectField extends GenericField<SearchField> {
    private ProjectField(final long id, final FieldType type, final FieldSearchType searchType,
                         final Optional<SearchField> predefined, final Optional<String> text,
                         final Optional<BigDecimal> min, final Optional<BigDecimal> max) {
        super(id, type, searchType, predefined, text, min, max);
    }

    /**
     * The argument order here is type, searchType, id, while the constructor takes id, type,
     * searchType.
     */
    public static ProjectField from(final FieldType type, final FieldSearchType searchType, final long id,
                                    final Optional<SearchField> predefined) {
        return new ProjectField(id, type, searchType, predefined, Optional.<String>absent(),
                Optional.<BigDecimal>absent(), Optional.<BigDecimal>absent());
    }

    /** This field with the value entered for it. */
    public ProjectField withValues(final Optional<String> text, final Optional<BigDecimal> min,
                                   final Optional<BigDecimal> max) {
        // The copy keeps the same id, so Search.set stores it in place of the earlier entry.
        return new ProjectField(id, type, searchType, predefined, text, min, max);
    }
}
