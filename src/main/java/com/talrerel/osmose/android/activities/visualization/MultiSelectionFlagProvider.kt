/*
 * Reports true only when the stored settings' enableMultimeuble flag and the global
 * ModelConfiguration.enableMultiSelection flag are both true.
 */
package com.talrerel.osmose.android.activities.visualization

import android.content.res.Resources
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

object MultiSelectionFlagProvider : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean {
        // If the settings flag is false, the global flag is not read.
        return DataLayer.instance().settingsData().settings().enableMultimeuble &&
            ModelConfiguration.enableMultiSelection
    }
}
