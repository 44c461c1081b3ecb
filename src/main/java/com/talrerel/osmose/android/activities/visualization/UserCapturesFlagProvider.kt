/*
 * Reports the stored enableUserCaptures setting at each call, without the login check that
 * CapturesOrFlagProvider applies.
 */
package com.talrerel.osmose.android.activities.visualization

import android.content.res.Resources
import com.talrerel.osmose.core.cache.DataLayer

object UserCapturesFlagProvider : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean {
        return DataLayer.instance().settingsData().settings().enableUserCaptures
    }
}
