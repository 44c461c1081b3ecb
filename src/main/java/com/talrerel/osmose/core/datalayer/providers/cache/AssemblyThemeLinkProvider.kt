/*
 * Returns a DataResult for one theme id and can also delete unused assembly theme links.
 */
package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.cache.DataResult

interface AssemblyThemeLinkProvider {
    fun resultFor(themeId: Long): DataResult

    fun deleteUnusedAssemblyThemeLinks()
}
