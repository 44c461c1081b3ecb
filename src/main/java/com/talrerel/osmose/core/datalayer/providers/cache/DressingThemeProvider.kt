package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.cache.DataResult

/**
 * Reads the themes of dressings out of the catalog cache.
 */
interface DressingThemeProvider {
    /** Id, name and dressing id of the themes that hold no shade. */
    fun emptyThemes(): DataResult
}
