package com.talrerel.osmose.core.model.objects.runtime.search;

import com.talrerel.osmose.core.model.objects.server.ServerTag;

import java.util.List;

/**
 * A search line switching one tag on or off.
 */
public class SearchItemBasic extends SearchItem {
    private final ServerTag tag;
    private boolean selected;

    public SearchItemBasic(final ServerTag tag, final long position) {
        super(SearchItemType.BASIC, position, tag.name());
        this.tag = tag;
    }

    public final ServerTag tag() {
        return tag;
    }

    public final boolean selected() {
        return selected;
    }

    public final void setSelected(final boolean selected) {
        this.selected = selected;
    }

    /** On when the tag is among the selected tag ids of this line's group. */
    public final void loadSelection(final List<Long> selection) {
        selected = selection.contains(tag.id());
    }

    @Override
    public void reset() {
        selected = false;
    }
}
