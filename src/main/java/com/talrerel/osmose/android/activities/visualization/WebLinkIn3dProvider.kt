/*
 * Reports the displayWebLinkIn3d setting from DataLayer's current settings, read afresh at each
 * call; Resources is ignored.
 */
package com.talrerel.osmose.android.activities.visualization

import android.content.res.Resources
import com.talrerel.osmose.core.cache.DataLayer

object WebLinkIn3dProvider : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean {
        return DataLayer.instance().settingsData().settings().displayWebLinkIn3d
    }
}
