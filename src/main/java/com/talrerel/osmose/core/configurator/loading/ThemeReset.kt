/*
 * Runnable that resets the theme instance of the adding data's original configuration, passing
 * false.
 */
package com.talrerel.osmose.core.configurator.loading

import com.talrerel.osmose.core.preload.PartAddingData

class ThemeReset(private val partAddingData: PartAddingData) : Runnable {

    override fun run() {
        partAddingData.originalConfig.themeInstance().reset(false)
    }
}
