/*
 * Reads the enable_configurator_photo_as_share boolean resource from the given Resources, so the
 * result follows the active resource configuration.
 */
package com.talrerel.osmose.android.activities.visualization

import android.content.res.Resources
import com.talrerel.osmose.android.mensodemo.R

object PhotoAsShareFlagProvider : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean {
        return resources.getBoolean(R.bool.enable_configurator_photo_as_share)
    }
}
