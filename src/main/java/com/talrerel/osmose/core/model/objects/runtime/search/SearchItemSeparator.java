package com.talrerel.osmose.core.model.objects.runtime.search;

/**
 * A line separating two groups of search lines.
 */
public class SearchItemSeparator extends SearchItem {
    public SearchItemSeparator(final long position) {
        super(SearchItemType.SEPARATOR, position, "");
    }

    /** Holds no choice. */
    @Override
    public void reset() {
    }
}
