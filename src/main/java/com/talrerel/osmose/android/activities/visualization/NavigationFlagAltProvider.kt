/*
 * Reports the global ModelConfiguration.enableConfiguratorNavigation flag, giving the same value
 * as NavigationFlagProvider; Resources is ignored.
 */
package com.talrerel.osmose.android.activities.visualization

import android.content.res.Resources
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

object NavigationFlagAltProvider : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean {
        return ModelConfiguration.enableConfiguratorNavigation
    }
}
