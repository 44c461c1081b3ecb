/*
 * Holds the controller a capture editor works against, from bindWithController until
 * resetController. Subclasses supply hooks for input, the end of 3D loading, state save and
 * restore, and reset.
 */
package com.talrerel.osmose.core.controller.configurator.captures

import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorControllerImpl
import java.io.Serializable

/**
 * Base class of the capture editors bound to a [ConfiguratorControllerImpl].
 */
abstract class ConfiguratorCaptureEditorBase : ConfiguratorCaptureEditor {
    /**
     * Null until bound and again after resetController, so subclasses must handle its absence.
     */
    protected var controller: ConfiguratorControllerImpl? = null

    internal fun bindWithController(controller: ConfiguratorControllerImpl) {
        this.controller = controller
    }

    internal fun resetController() {
        // reset() runs before the controller is cleared, so subclass cleanup can still reach it.
        reset()
        controller = null
    }

    internal abstract fun onFinishLoading3DMode()

    internal abstract fun retrieveState(savedState: Optional<Map<Enum<*>, Serializable>>)

    internal abstract fun saveState(outState: MutableMap<Enum<*>, Serializable>)

    protected abstract fun reset()
}
