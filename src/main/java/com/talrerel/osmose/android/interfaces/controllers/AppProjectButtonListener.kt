package com.talrerel.osmose.android.interfaces.controllers

/**
 * A projects screen told by its controller of the search and sort buttons pressed.
 */
interface AppProjectButtonListener {
    fun onSearchButtonClicked()

    fun onSortButtonClicked()

    /** Shows the search's fields again from the search's values. */
    fun reloadSearch()
}
