package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.cache.DataResult

/**
 * Reads the links between the themes of a dressing and their zones and shades.
 */
interface DressingThemeLinkProvider {
    /** CLASSIC reads the whole link with its shade's details; SHADE_IDS_ONLY reads the shade ids. */
    enum class ThemeLinkRequestType { CLASSIC, SHADE_IDS_ONLY }

    fun resultFor(themeIds: Collection<Long>, requestType: ThemeLinkRequestType): DataResult

    /** Deletes the links whose theme no longer exists. */
    fun deleteUnusedThemeLinks()
}
