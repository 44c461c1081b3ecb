/*
 * Represents one tag choice inside a multiple-choice search line. It keeps a link to its parent
 * line and a default flag, and hands both its selected state and its reset to that parent.
 */
package com.talrerel.osmose.core.model.objects.runtime.search;

import com.talrerel.osmose.core.model.objects.server.ServerTag;

/**
 * One choice (a tag) of a multiple choice line; the default choice stands for "any".
 */
public class SearchItemMultipleSubItem extends SearchItem {
    private final SearchItemMultiple parent;
    private final ServerTag tag;
    private final boolean isDefault;

    /**
     * Builds a non-default choice; like every choice, its label is the tag's name.
     */
    public SearchItemMultipleSubItem(final SearchItemMultiple parent, final ServerTag tag, final long position) {
        this(parent, tag, position, false);
    }

    public SearchItemMultipleSubItem(final SearchItemMultiple parent, final ServerTag tag, final long position, final boolean isDefault) {
        super(SearchItemType.MULTIPLE_SUBITEM, position, tag.name());
        this.parent = parent;
        this.tag = tag;
        this.isDefault = isDefault;
    }

    public final SearchItemMultiple parent() {
        return parent;
    }

    public final ServerTag tag() {
        return tag;
    }

    public final boolean isDefault() {
        return isDefault;
    }

    /**
     * This choice stores no selected flag of its own, so the parent decides.
     */
    public final boolean isSelected() {
        return parent.isSelected(this);
    }

    /** The selection is held by the parent line. */
    @Override
    public void reset() {
        // Resetting any one choice resets the whole parent line, not only this choice.
        parent.reset();
    }
}
