/*
 * Removes a batch of furniture parts from the 3D scene for a part change request, but only while
 * the model is bound. It reports that cache unloading has finished, records the parts in the
 * shared removedParts set and switches the model to loading part data. It then issues one engine
 * unload per accessory. Engine callbacks route back into ConfiguratorModel: completion displays
 * the part, and failure goes to handlePartError3d. Parts that are not unloaded are logged unless
 * the request is silent.
 */
package com.talrerel.osmose.core.configurator.loading

import com.google.common.collect.Lists
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.states.ConfiguratorState
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.preload.PartChangeRequest
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.visualization.gdxengine.command.EngineCommands

internal class RemovePartsAction(
    private val model: ConfiguratorModel,
    private val change: PartChangeRequest,
    private val removedParts: HashSet<FurniturePart>,
) : (List<FurniturePart>) -> Unit {

    override fun invoke(partsToRemove: List<FurniturePart>) {
        // When the model is unbound nothing happens: no notification, no recorded parts and no
        // state change.
        if (ConfiguratorModel.isBound(model)) {
            model.controller!!.configuratorState.notifyPartLoad(
                ConfiguratorState.PartLoadReason.FINISH_CACHE_UNLOADING,
                change.configuration,
                change.workingCopy!!,
                change.mainPart,
            )
            // Parts are recorded before any unload is attempted, so they land in the set even when
            // the engine is not ready or the part is not an accessory.
            removedParts.addAll(partsToRemove)
            ConfiguratorModel.setModelState(
                model,
                ConfiguratorModel.ModelState.LOADING_PART_DATA,
            )
            for (part in partsToRemove) {
                // Only accessories can be removed from the 3D scene; anything else is reported
                var logError = true
                when (part.partType()) {
                    ModelType.accessory -> {
                        val location = part.relationship().location()
                        // If the engine is not ready, logError stays true and the accessory is
                        // reported like an invalid part.
                        if (EngineCommands.isReady()) {
                            logError = false
                            model.controller!!.configuratorState.notifyPartLoad(
                                ConfiguratorState.PartLoadReason.WILL_REMOVE_FROM_3D,
                                change.configuration,
                                part,
                                change.mainPart,
                            )
                            // The target is the 3D form of the location's first anchor, scoped by
                            // the configuration instance id and the location's parent id.
                            EngineCommands.unload(
                                location.firstTargetAsAnchor().targetFor3D(),
                                change.configuration.instanceId(),
                                location.parentId,
                                false,
                                EngineCommands.CompletionCallback {
                                    ConfiguratorModel.displayPart(
                                        model,
                                        change.configuration.instanceId(),
                                        part,
                                        change.mainPart,
                                    )
                                },
                                EngineCommands.ErrorCallback {
                                    // The error handler receives a single-element list holding
                                    // just this part, plus the request's silent flag.
                                    ConfiguratorModel.handlePartError3d(
                                        model,
                                        it,
                                        change.configuration.instanceId(),
                                        Lists.newArrayList<FurniturePart>(part),
                                        change.mainPart,
                                        change.silent,
                                    )
                                },
                            )
                        }
                    }
                    else -> {}
                }
                // Example: a non-accessory part in a non-silent request is logged as an
                // invalid-part error carrying that part, while a silent request logs nothing here.
                if (logError && !change.silent) {
                    ServiceLocator.controllerApp().logError(
                        ErrorBuilder.from(
                            IllegalArgumentException(
                                "ConfiguratorModel.removeParts() called with invalid part",
                            ),
                        )
                            .withParts(listOf(part))
                            .error,
                    )
                }
            }
        }
    }
}
