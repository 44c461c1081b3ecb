/*
 * Holds one link of a theme: the theme id, the item and target ids, and the item's reference,
 * categories and family, all fixed at construction. Subclasses state whether the link uses
 * incremental anchor ids.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * One item of a theme on one target.
 */
public abstract class BaseThemeLinks implements Serializable {
    private final long id;
    private final long themeId;
    private final long itemId;
    private final long targetId;
    private final String itemReference;
    private final List<String> itemCategories;
    private final Optional<String> itemFamily;

    protected BaseThemeLinks(final long id, final long themeId, final long itemId, final long targetId,
                             final String itemReference, final List<String> itemCategories,
                             final Optional<String> itemFamily) {
        this.id = id;
        this.themeId = themeId;
        this.itemId = itemId;
        this.targetId = targetId;
        this.itemReference = itemReference;
        // The category list is kept by reference and returned as is by itemCategories().
        this.itemCategories = itemCategories;
        this.itemFamily = itemFamily;
    }

    public final long id() {
        return id;
    }

    public final long themeId() {
        return themeId;
    }

    public final long itemId() {
        return itemId;
    }

    public final long targetId() {
        return targetId;
    }

    public final String itemReference() {
        return itemReference;
    }

    public final List<String> itemCategories() {
        return itemCategories;
    }

    public final Optional<String> itemFamily() {
        return itemFamily;
    }

    public abstract boolean hasIncrementalAnchorId();
}
