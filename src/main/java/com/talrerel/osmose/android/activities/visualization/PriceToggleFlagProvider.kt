/*
 * Reads the enable_configurator_price_toggle boolean resource from the Resources passed at each
 * call, with no other state involved.
 */
package com.talrerel.osmose.android.activities.visualization

import android.content.res.Resources
import com.talrerel.osmose.android.mensodemo.R

object PriceToggleFlagProvider : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean {
        return resources.getBoolean(R.bool.enable_configurator_price_toggle)
    }
}
