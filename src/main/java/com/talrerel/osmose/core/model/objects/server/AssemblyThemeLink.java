/*
 * Links an accessory to an assembly theme on a location, with no item categories and its own flag
 * for incremental anchor ids.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;

import java.util.Collections;

/**
 * An accessory of an assembly theme, on a location.
 */
public class AssemblyThemeLink extends BaseThemeLinks {
    private final boolean hasIncrementalAnchorId;

    public AssemblyThemeLink(final long id, final long themeId, final long accessoryId, final long locationId,
                             final boolean hasIncrementalAnchorId, final String accessoryReference,
                             final Optional<String> accessoryFamily) {
        // Passes an immutable empty category list, so itemCategories() is empty for every
        // accessory link.
        super(id, themeId, accessoryId, locationId, accessoryReference, Collections.<String>emptyList(), accessoryFamily);
        this.hasIncrementalAnchorId = hasIncrementalAnchorId;
    }

    @Override
    public boolean hasIncrementalAnchorId() {
        return hasIncrementalAnchorId;
    }
}
