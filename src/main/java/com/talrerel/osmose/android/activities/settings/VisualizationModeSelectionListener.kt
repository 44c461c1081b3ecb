/*
 * Works as the inverse of VisualizationModeIndexGetter: it maps a chosen spinner position back to
 * a Mode3d and saves it, using the same AR-dependent layout.
 */
package com.talrerel.osmose.android.activities.settings

import android.view.View
import android.widget.AdapterView
import com.talrerel.osmose.android.util.TalrerelPreferences
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

class VisualizationModeSelectionListener(
        private val arEnabled: Boolean
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(
            parent: AdapterView<*>,
            view: View?,
            position: Int,
            id: Long) {
        TalrerelPreferences.setVisualizationMode(
                when (position) {
                    0 -> Mode3d.SERVER_DEFAULT
                    // With arEnabled false, position 1 saves VIEWER, which the getter maps back to
                    // 1; with it true, position 1 saves AR.
                    1 -> if (arEnabled) Mode3d.AR else Mode3d.VIEWER
                    // Position 2 is the viewer slot when AR is enabled; positions beyond 2 fall
                    // back to SERVER_DEFAULT.
                    2 -> Mode3d.VIEWER
                    else -> Mode3d.SERVER_DEFAULT
                }
        )
    }

    /**
     * Clearing the selection saves nothing, so the stored mode stays as it was.
     */
    override fun onNothingSelected(parent: AdapterView<*>) {}
}
