/*
 * Builds the list of parts to unload for a part change request. It holds the working copy itself
 * unless the request is a removal. For an accessory, it also holds each accessory currently placed
 * on an instance that AccessoryMatcher matches against the working copy in the original
 * configuration. Non-accessory working copies add nothing beyond themselves.
 */
package com.talrerel.osmose.core.configurator.loading

import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.datalayer.cached.AccessoryMatcher
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.preload.PartChangeRequest

internal class UnloadableItemsProvider(private val model : ConfiguratorModel, private val request: PartChangeRequest) {

    operator fun invoke(): List<@JvmSuppressWildcards FurniturePart> {
        val list = Lists.newArrayList<FurniturePart>()
        if (!request.isRemoval) {
            list.add(request.workingCopy)
        }
        // The working copy must be non-null even for removals, or this throws.
        when (request.workingCopy!!.partType()) {
            ModelType.accessory -> {
                val current = DataLayer.instance()
                val config = request.originalConfig
                val part = request.workingCopy!!
                val selfExceptions = request.selfExceptions
                // Looks up the accessory placed on an instance of the given configuration through
                // the configurator state, passing true as the last flag.
                val currentPartChecker: (Configuration, PartInstance) -> Optional<FurniturePart> = { configuration, partInstance ->
                    model.controller!!.configuratorState
                        .findPartFor(
                            configuration.instanceId(),
                            partInstance,
                            ModelType.accessory,
                            true
                        ) }
                val accessoriesToRemove: List<FurniturePart> =
                    when (part.partType()) {
                        ModelType.accessory -> {
                            val accessory = part as Accessory
                            current.invalidate()
                            // Matches against the original configuration, skipping the request's
                            // self exceptions, with approximate matching only when the controller
                            // enables it.
                            val matches = AccessoryMatcher.findMatches(
                                config,
                                accessory,
                                selfExceptions,
                                true,
                                Model.controller().enableApproximativeAccessoryMatching()
                            )
                            val accessories: MutableList<FurniturePart> = Lists.newArrayList()
                            // Instances with no current accessory are skipped, and each found part
                            // must be an Accessory or the cast throws.
                            for (instance in matches) {
                                val optional: Optional<FurniturePart> = currentPartChecker(config, instance)
                                if (optional.isPresent) {
                                    accessories.add(optional.get() as Accessory)
                                }
                            }
                            accessories
                        }
                        else -> {
                            throw IllegalArgumentException("Unsupported part type for item unloading : " + part.partType())
                        }
                    }
                list.addAll(accessoriesToRemove)
            }
            else -> {}
        }
        // Example: a removal of accessory X whose matches are i1 and i2, where only i1 holds Y,
        // returns [Y]; the same request as a non-removal returns [X, Y].
        return list
    }
}
