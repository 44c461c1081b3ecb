/*
 * Reports whether the user is logged in, ignoring the Resources argument entirely.
 */
package com.talrerel.osmose.android.activities.visualization

import android.content.res.Resources
import com.talrerel.osmose.android.TalrerelApplication

object ConfiguratorFlagProvider : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean {
        return TalrerelApplication.isLoggedIn()
    }
}
