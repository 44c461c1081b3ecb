/*
 * Turns the stored Mode3d into a spinner index whose layout depends on whether AR is enabled.
 */
package com.talrerel.osmose.android.activities.settings

import android.content.Context
import com.talrerel.osmose.android.util.TalrerelPreferences
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

/**
 * Maps the stored visualization mode to its spinner position.
 */
class VisualizationModeIndexGetter(
        private val arEnabled: Boolean) : (Context) -> Int {
    override fun invoke(context: Context): Int {
        return when (TalrerelPreferences.getVisualizationMode(context)) {
            // With AR enabled, the positions are 0 for server default, 1 for AR and 2 for viewer;
            // without AR, viewer moves to 1.
            Mode3d.VIEWER -> if (arEnabled) 2 else 1
            Mode3d.AR -> 1
            // SERVER_DEFAULT and any other mode map to position 0.
            Mode3d.SERVER_DEFAULT -> 0
            else -> 0
        }
    }
}
