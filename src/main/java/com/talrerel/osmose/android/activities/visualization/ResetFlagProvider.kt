/*
 * Reads the enable_configurator_reset boolean resource from the Resources given at each call.
 */
package com.talrerel.osmose.android.activities.visualization

import android.content.res.Resources
import com.talrerel.osmose.android.mensodemo.R

object ResetFlagProvider : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean {
        return resources.getBoolean(R.bool.enable_configurator_reset)
    }
}
