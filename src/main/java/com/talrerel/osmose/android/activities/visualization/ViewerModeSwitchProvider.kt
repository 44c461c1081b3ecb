/*
 * Reports true only when the enable_configurator_switch resource is set and the visualization
 * modes stored in preferences for the captured Context include Mode3d.VIEWER.
 */
package com.talrerel.osmose.android.activities.visualization

import android.content.Context
import android.content.res.Resources
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.TalrerelPreferences
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

class ViewerModeSwitchProvider(private val context: Context) : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean {
        // If the resource flag is false, preferences are not read.
        return resources.getBoolean(R.bool.enable_configurator_switch) &&
            TalrerelPreferences.getAvailableVisualizationModes(context).contains(Mode3d.VIEWER)
    }
}
