package com.talrerel.osmose.core.model.objects.runtime.views.configuration;

/**
 * The kinds of lines of a configuration recap, with their rank in the recap.
 */
public enum _ConfigurationViewType {
    FURNITURE(0),
    ACCESSORY_HEADER(1),
    ACCESSORY(2),
    SHADE_HEADER(3),
    SHADE_CATEGORY_CHOOSER(4),
    SHADE_CATEGORY(4),
    SHADE(4);

    /** Rank when accessories and shades are listed apart, each under its header. */
    private final int classicOrder;

    _ConfigurationViewType(final int classicOrder) {
        this.classicOrder = classicOrder;
    }

    /**
     * When the usage sorts parts by target, every part and category line shares one rank, so
     * they are ordered by their targets; otherwise each kind has its own rank.
     */
    public int sortOrder(final _ConfigurationViewUsage usage) {
        if (usage.sortPartsByTarget && classicOrder >= ACCESSORY.classicOrder && this != SHADE_HEADER) {
            return ACCESSORY.classicOrder;
        }
        return classicOrder;
    }
}
