package com.talrerel.osmose.android.activities.visualization

import android.content.res.Resources
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

object DatasheetFlagProvider : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean {
        // DataLayer.instance() runs before the flag read; its return value is ignored here.
        DataLayer.instance()
        return ModelConfiguration.enableConfiguratorDatasheet
    }
}
