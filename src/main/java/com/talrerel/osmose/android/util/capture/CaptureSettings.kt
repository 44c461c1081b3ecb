package com.talrerel.osmose.android.util.capture

import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture

/**
 * The capture the 3D screen's project is shown on, if any.
 */
object CaptureSettings {
    /** The base capture of the configurator's current project; null when it shows none. */
    fun currentCapture(): BaseCapture? =
        ServiceLocator.configurator().data().project.environment().currentBaseCapture().orNull()
}
