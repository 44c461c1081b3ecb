package com.talrerel.osmose.core.model.objects.runtime.search;

/**
 * A line of the search filters, ordered by its position.
 */
public abstract class SearchItem implements Comparable<SearchItem> {
    public enum SearchItemType {
        BASIC,
        STRING,
        MULTIPLE,
        MULTIPLE_SUBITEM,
        SEPARATOR
    }

    private final SearchItemType type;
    public final long position;
    private final String label;

    protected SearchItem(final SearchItemType type, final long position, final String label) {
        this.type = type;
        this.position = position;
        this.label = label;
    }

    public final SearchItemType type() {
        return type;
    }

    public String label() {
        return label;
    }

    /** Clears what the user chose on this line. */
    public abstract void reset();

    @Override
    public int compareTo(final SearchItem other) {
        return Long.compare(position, other.position);
    }
}
