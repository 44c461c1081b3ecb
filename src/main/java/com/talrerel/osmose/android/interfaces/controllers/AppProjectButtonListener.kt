package com.talrerel.osmose.android.interfaces.controllers

/**
 * A projects screen told by its controller of the search and sort buttons pressed.
 */
interface AppProjectButtonListener {
    fun onSearchButtonClicked()

    fun onSortButtonClicked()

    /** Whether the screen shows again the state it had before (false: it starts over). */
    fun reloadOldState(): Boolean

    /** Shows the search's fields again from the search's values. */
    fun reloadSearch()
}
