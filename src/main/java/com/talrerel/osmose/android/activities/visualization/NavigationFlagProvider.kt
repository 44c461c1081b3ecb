/*
 * Reports the global ModelConfiguration.enableConfiguratorNavigation flag as it stands at each
 * call; the Resources argument is unused.
 */
package com.talrerel.osmose.android.activities.visualization

import android.content.res.Resources
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

object NavigationFlagProvider : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean {
        return ModelConfiguration.enableConfiguratorNavigation
    }
}
