package com.talrerel.osmose.core.preload

import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.configurator.ConfiguratorController
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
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

    init {
        // An unknown configurationId throws IllegalArgumentException, so a constructed instance
        // always has both configurations set.
        val configurationOpt: Optional<Configuration> =
            controller.screenshots.configurations.get(configurationId)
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
