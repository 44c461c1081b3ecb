package com.talrerel.osmose.core.preload

import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.configurator.ConfiguratorController
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem

/**
 * A change of one part of a configuration: the part to place (or to remove, [isRemoval]), the
 * chooser item it was picked from, and the configuration it changes, as [PartAddingData] holds an
 * added part's.
 */
class PartChangeRequest(controller: ConfiguratorController, configurationId: Long) {
    /** The configuration as it is shown; [configuration] is its copy that takes the change. */
    val originalConfig: Configuration
    val configuration: Configuration

    /** The part placed or removed; null until the caller sets it. */
    var workingCopy: FurniturePart? = null

    /** The chooser item the part was picked from, when it was. */
    var mainPart: Optional<PartChooserItem> = Optional.absent()

    var isRemoval = false

    /** Whether the scene shows the configuration again once the change is done. */
    var refresh = true

    /** A silent change logs none of its errors. */
    var silent = false

    /** Target ids of the part's own exceptions, which its accessories keep. */
    var selfExceptions: List<Long> = emptyList()

    /** Target ids whose accessories are not removed with the part. */
    var removingExceptions: List<Long> = emptyList()

    init {
        val configurationOpt = controller.data().project.getConfiguration(configurationId, false)
        if (!configurationOpt.isPresent) {
            throw IllegalArgumentException("Trying to change a part on a configuration that does not exists in the current project")
        }
        originalConfig = configurationOpt.get()
        configuration = originalConfig.copy()
    }
}
