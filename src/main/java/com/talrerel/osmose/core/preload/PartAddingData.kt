package com.talrerel.osmose.core.preload

import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.configurator.ConfiguratorController
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.server.Document
import java.io.Serializable

/**
 * Holds the state of a part being added to a configuration: the original
 * configuration and a working copy of it.
 */
class PartAddingData(controller: ConfiguratorController, configurationId: Long) : Serializable {
    val originalConfig: Configuration
    val workingCopy: Configuration
    /**
     * Absent until the caller picks a part; source likewise stays absent until set.
     */
    var mainPart: Optional<FurniturePart> = Optional.absent<FurniturePart>()
    var source: Optional<PartChooserItem> = Optional.absent<PartChooserItem>()
    /**
     * Null until a caller sets it; nothing here runs these callbacks.
     */
    var onError: Array<Runnable>? = null

    /** The configuration the part loads into: the working copy. */
    val configuration: Configuration
        get() = workingCopy

    /** The document loaded beside the configuration instead of a part of it, when there is one. */
    var extraDocument: Optional<Document> = Optional.absent()

    /** How the prepared parts are loaded; null for the default. */
    var loadOptions: Any? = null

    init {
        // An unknown configurationId throws IllegalArgumentException, so a constructed instance
        // always has both configurations set.
        val configurationOpt: Optional<Configuration> =
            controller.data().project.getConfiguration(configurationId, false)
        if (configurationOpt
                .isPresent
        ) {
            originalConfig = configurationOpt.get()
            // Edits go to the copy so originalConfig stays as it was before the part was added.
            workingCopy = originalConfig.copy()
        } else {
            throw IllegalArgumentException(
                "Trying to add a part on a configuration that does not exists in the current project"
            )
        }
    }
}
