/*
 * Links one shade of a dressing theme to a zone, passing every id, the shade's reference,
 * categories and family unchanged to the base link class.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;

import java.util.List;

/**
 * A shade of a dressing theme, on a zone.
 */
public class ThemeLink extends BaseThemeLinks {
    public ThemeLink(final long id, final long themeId, final long shadeId, final long zoneId,
                     final String shadeReference, final List<String> shadeCategories,
                     final Optional<String> shadeFamily) {
        super(id, themeId, shadeId, zoneId, shadeReference, shadeCategories, shadeFamily);
    }

    /**
     * A theme's shade link never has an incremental anchor id, whatever its ids.
     */
    @Override
    public boolean hasIncrementalAnchorId() {
        return false;
    }
}
