package com.talrerel.osmose.android.activities.fragments.datasheet

import android.view.View
import com.talrerel.osmose.android.interfaces.controllers.catalog.NavigationView
import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * Click listener that opens the given configuration, passing false as the second argument to
 * onConfigurationVisualizeClicked.
 */
internal class ConfigurationClick constructor(
    val navigationView: NavigationView,
    val configuration: Configuration
) : (View) -> Unit {

    override fun invoke(view: View) {
        navigationView.onConfigurationVisualizeClicked(configuration, false)
    }
}
