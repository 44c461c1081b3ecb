package com.talrerel.osmose.core.controller.controllers.configurator

import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.PartLoadingInfo
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.server.ShadeCategory

/**
 * The parts of the configurator's project as its choosers see them: the configurations by
 * instance id, the part each holds at an instance, the shade search kept for each part a chooser
 * is opened on, and the shade category the choosers keep to.
 */
class PartManager(private val controller: ConfiguratorControllerImpl) {
    /** The configurations of the configurator's project. */
    inner class Configurations {
        fun byInstanceId(instanceId: Long): Optional<Configuration> =
            controller.state.projectState.project.getConfiguration(instanceId, false)
    }

    val configurations = Configurations()
    private val shadeSearches = HashMap<PartLoadingInfo, ShadeSearch>()

    /** The shade category the shade choosers show alone, when the user picked one. */
    var shadeCategory: Optional<ShadeCategory> = Optional.absent()

    fun selectedShadeCategory(): Optional<ShadeCategory> = shadeCategory

    /**
     * The accessory or shade the configuration holds at the instance; with [sameTarget], when none
     * is there, the one on the same parent through the same compatibility (container and target)
     * on other targets of it.
     */
    fun selectedPart(configInstanceId: Long, instance: PartInstance, type: ModelType, sameTarget: Boolean): Optional<FurniturePart> {
        val configuration = configurations.byInstanceId(configInstanceId)
        if (!configuration.isPresent) return Optional.absent()
        val parts: Map<PartInstance, FurniturePart> = when (type) {
            ModelType.accessory -> configuration.get().accessories()
            ModelType.shade -> configuration.get().shades()
            else -> throw IllegalArgumentException("Unsupported part type $type")
        }
        parts[instance]?.let { return Optional.of(it) }
        if (!sameTarget) return Optional.absent()
        return Optional.fromNullable(parts.entries.firstOrNull { (placed, _) ->
            placed.location().parentId == instance.location().parentId && placed.compatibility() == instance.compatibility()
        }?.value)
    }

    /** The shade search of the part the loading info names, kept while the project is; shades without a category are the -2 category's. */
    fun shadeSearch(partLoadingInfo: PartLoadingInfo): ShadeSearch =
        shadeSearches.getOrPut(partLoadingInfo) { ShadeSearch(-2L) }
}
