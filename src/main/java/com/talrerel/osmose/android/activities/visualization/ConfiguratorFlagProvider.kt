package com.talrerel.osmose.android.activities.visualization

import android.content.res.Resources
import com.talrerel.osmose.core.cache.DataLayer

/**
 * Tracks the login state of the current data layer at call time.
 */
object ConfiguratorFlagProvider : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean {
        return DataLayer.getCurrent().isLoggedIn()
    }
}
