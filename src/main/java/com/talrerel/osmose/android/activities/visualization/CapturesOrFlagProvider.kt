/*
 * Reports true when the user is logged in, and otherwise falls back to the stored settings'
 * enableUserCaptures flag.
 */
package com.talrerel.osmose.android.activities.visualization

import android.content.res.Resources
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.core.cache.DataLayer

object CapturesOrFlagProvider : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean {
        // Settings are read only when isLoggedIn() returns false.
        return TalrerelApplication.isLoggedIn() ||
            DataLayer.instance().settingsData().settings().enableUserCaptures
    }
}
