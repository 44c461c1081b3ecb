package com.talrerel.osmose.core.controller.listeners

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.Project
import java.io.File

/**
 * Told of the configurator's projects: a project made from a capture, a project ready to be sent.
 */
interface ConfiguratorProjectListener {
    fun onCaptureProjectCreated(captureProject: Project)

    /** The project to send is ready, with its photo when one was taken; source is the input that asked. */
    fun onProjectReadyToFinalize(photo: Optional<File>, source: ConfiguratorInputsListener.Inputs?)
}
