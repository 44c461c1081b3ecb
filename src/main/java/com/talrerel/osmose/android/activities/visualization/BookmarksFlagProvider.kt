package com.talrerel.osmose.android.activities.visualization

import android.content.res.Resources
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

object BookmarksFlagProvider : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean {
        // DataLayer.instance() is called only for its side effects; the result is discarded
        // before reading the global flag.
        DataLayer.instance()
        return ModelConfiguration.enableConfiguratorBookmarks
    }
}
