package com.talrerel.osmose.android.listeners

import com.talrerel.osmose.android.runtimeObjects.ChooserTab

/**
 * Defines an interface for the chooser's tab select listeners to implement.
 */
interface ChooserTabClickListener {

    /**
     * A tab has been clicked.
     *
     * @param tab the chooser tab that has been clicked.
     */
    fun onChooserTabClicked(tab: ChooserTab)
}
