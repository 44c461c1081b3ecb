package com.talrerel.osmose.android.interfaces.controllers

/**
 * A chooser's navigation screen, told by its controller what changes above and around the
 * content it shows.
 */
interface ChooserNavigationListener {
    /** The configurator has the chooser's items ready: the screen shows their first page. */
    fun onItemsReady()

    fun guidanceChanged()

    fun currentSelectionTitleChanged()

    fun productRangeStateChanged()

    fun setSearchCountLabel(searchCountLabel: String)

    /** Whether the screen shows again the state it had before (false: it starts over). */
    fun reloadOldState(): Boolean

    fun reloadSearch()
}
