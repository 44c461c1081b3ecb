package com.talrerel.osmose.android.activities.visualization

import android.view.View
import com.talrerel.osmose.core.app.modules.ServiceLocator

/**
 * Removes every furniture of the current project, then shows the emptied project.
 */
internal class EmptyListener(private val initializer: ProjectMenuInitializer) : View.OnClickListener {
    override fun onClick(v: View) {
        ServiceLocator.projects().emptyProjectNow(initializer.projectMenu.state.project, true)
    }
}
