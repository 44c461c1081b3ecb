/*
 * Reports true only when enable_configurator_photo is set and enable_configurator_photo_as_share
 * is not, so this and PhotoAsShareFlagProvider are never both true.
 */
package com.talrerel.osmose.android.activities.visualization

import android.content.res.Resources
import com.talrerel.osmose.android.mensodemo.R

object PhotoEnabledFlagProvider : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean {
        return resources.getBoolean(R.bool.enable_configurator_photo)
            && !resources.getBoolean(R.bool.enable_configurator_photo_as_share)
    }
}
