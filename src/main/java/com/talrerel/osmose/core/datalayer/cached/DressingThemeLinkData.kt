/*
 * Attaches cached theme links to theme objects, and reads the shade ids linked to a set of themes.
 * Both methods run one cached themeLinks query with a different request type, read its rows one by
 * one, and close the result in a finally block even when reading throws.
 */
package com.talrerel.osmose.core.datalayer.cached

import com.google.common.collect.Maps
import com.google.common.collect.Sets
import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.datalayer.providers.cache.DressingThemeLinkProvider
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.Theme
import com.talrerel.osmose.core.model.objects.server.ThemeLink

class DressingThemeLinkData(instance: DataLayer) : BaseDataLayer(instance) {
    fun fill(themes: Collection<Theme>) {
        val keyedThemes: MutableMap<Long, Theme> = Maps.newHashMapWithExpectedSize(themes.size)

        // Themes sharing an id collapse to the last one, so only that instance receives links.
        for (theme in themes)
            keyedThemes[theme.id()] = theme
        val rows = dataLayer.cached.themeLinks().resultFor(keyedThemes.keys, DressingThemeLinkProvider.ThemeLinkRequestType.CLASSIC)
        try {
            while (rows.moveToNext()) {
                val link = ThemeLink(rows.asLongOrZero(0), rows.asLongOrZero(1), rows.asLongOrZero(2), rows.asLongOrZero(3), rows.asStringOrEmpty(4), BasePart.categoriesAsList(rows.asStringOrEmpty(5)), rows.asOptString(6))
                // Each row's theme id must be one of the requested keys; a row for any other theme
                // makes the !! throw.
                keyedThemes[link.themeId()]!!.addLink(link)
            }
        } finally {
            rows.close()
        }
    }

    fun linkedShadeIds(themeIds: Set<Long>): Set<Long> {
        val associatedShades = Sets.newHashSet<Long>()
        val rows = dataLayer.cached.themeLinks().resultFor(themeIds, DressingThemeLinkProvider.ThemeLinkRequestType.SHADE_IDS_ONLY)
        try {
            while (rows.moveToNext())

                // Only column 0 is read, and the set drops repeated shade ids.
                associatedShades.add(rows.asLongOrZero(0))
        } finally {
            rows.close()
        }
        return associatedShades
    }
}
