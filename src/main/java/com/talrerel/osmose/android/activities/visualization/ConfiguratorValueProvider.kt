/*
 * Returns the current settings object from DataLayer, typed as Any; the Resources argument is not
 * used.
 */
package com.talrerel.osmose.android.activities.visualization

import android.content.res.Resources
import com.talrerel.osmose.core.cache.DataLayer

object ConfiguratorValueProvider : (Resources) -> Any {
    override fun invoke(resources: Resources): Any {
        return DataLayer.instance().settingsData().settings()
    }
}
