/*
 * Turns the cached assembly-theme link rows for one theme id into a list of AssemblyThemeLink
 * objects. The cursor is read row by row, and its columns map by position onto the constructor.
 */
package com.talrerel.osmose.core.datalayer.cached

import com.google.common.collect.Lists
import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.model.objects.server.AssemblyThemeLink

class AssemblyThemeLinkData(instance: DataLayer) : BaseDataLayer(instance) {
    fun themeLinks(themeId: Long): List<AssemblyThemeLink> {
        val assemblyThemeLinks: MutableList<AssemblyThemeLink> = Lists.newArrayList<AssemblyThemeLink>()
        val cursor: DataResult = dataLayer.cached.assemblyThemeLinks()
            .resultFor(
                themeId
            )
        try {
            while (cursor.moveToNext()) {
                // Columns 0 to 6 must stay in the constructor's parameter order.
                assemblyThemeLinks.add(
                    AssemblyThemeLink(
                        cursor.asLongOrZero(0),
                        cursor.asLongOrZero(1),
                        cursor.asLongOrZero(2),
                        cursor.asLongOrZero(3),
                        cursor.asBoolOrFalse(4),
                        cursor.asStringOrEmpty(5),
                        cursor.asOptString(6)
                    )
                )
            }
        } finally {
            // Closing in finally releases the cursor even if building a link throws.
            cursor.close()
        }
        // Returns an empty list when no rows match.
        return assemblyThemeLinks
    }
}
