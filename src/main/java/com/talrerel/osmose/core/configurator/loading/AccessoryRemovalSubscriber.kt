/*
 * Removes the accessories tied to a loading part and emits true when done, or the caught exception
 * as an error. For each given instance that has an accessory in the configurator state, it sends
 * the model a removal request with that accessory as working copy. It then sends one final removal
 * request that clears the accessory targets of every given instance and uses, as working copy, the
 * loading part's own accessory, else the first one found, else the loading part. Both kinds of
 * request share the same exception list, and model.controller must be non-null throughout.
 */
package com.talrerel.osmose.core.configurator.loading

import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.google.common.collect.Sets
import com.talrerel.osmose.core.controller.configurator.ConfiguratorController
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.preload.PartChangeRequest
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

internal class AccessoryRemovalSubscriber constructor(
    private val model: ConfiguratorModel,
    private val configurationId: Long,
    private val loadingPart: FurniturePart,
    private val instances: List<@JvmSuppressWildcards PartInstance>
) : SingleOnSubscribe<@JvmSuppressWildcards Boolean> {

    private val refresh = true

    override fun subscribe(emitter: SingleEmitter<Boolean>) {
        try {
            val state = model.controller!!.configuratorState
            val instance = loadingPart.relationship()
            // Starts as the accessory found for the loading part's relationship; if absent, it is
            // replaced below by the first accessory found for the given instances.
            var optional = state
                .findPartFor(configurationId, instance, ModelType.accessory, false)
            // Holds only the compatibility target id of the loading part's relationship, used as
            // removing exceptions on every request sent here.
            val list = Lists.newArrayList(loadingPart.relationship().compatibility().targetId)
            val set = Sets.newHashSet<PartInstance>()
            for (instance1 in instances) {
                val optional1 = model.controller!!.configuratorState
                    .findPartFor(configurationId, instance1, ModelType.accessory, false)
                // Added before the presence check, so instances with no accessory still get their
                // target cleared below, and duplicates in instances are cleared only once.
                set.add(instance1)
                if (optional1.isPresent) {
                    if (!optional.isPresent) {
                        optional =
                            optional1
                    }
                    val controller = model.controller!! as ConfiguratorController
                    val request = PartChangeRequest(controller, configurationId)
                    request.workingCopy = optional1.get()
                    request.mainPart = Optional.absent<PartChooserItem>()
                    request.removingExceptions = list
                    // Removal request; the found accessory is handed to the model as the
                    // working copy, with refresh on.
                    request.isRemoval = true
                    request.refresh = true
                    model.handlePartChange(request, true)
                }
            }
            val controller = model.controller!! as ConfiguratorController
            val request = PartChangeRequest(controller, configurationId)
            // Clears the targets on the original configuration of a new request rather than on any
            // of the per-accessory requests sent above.
            for (instance1 in set) {
                request.originalConfig.assemblyThemeInstance()
                    .clearTarget(Modifiable.ModifiableType.ACCESSORIES, instance1)
            }
            request.removingExceptions = list
            // Example: the loading part has no accessory, instance A has none and instance B has
            // accessory X; one removal is sent for X, then this final request uses X and clears
            // both A and B.
            request.workingCopy =
                if (optional.isPresent) optional.get() else loadingPart
            request.mainPart = Optional.absent<PartChooserItem>()
            request.isRemoval = true
            request.refresh = refresh
            model.handlePartChange(request, true)
            emitter.onSuccess(true)
        } catch (e : Exception) {
            // Any failure, including a null controller or a failed cast, ends the Single with an
            // error and true is never emitted.
            emitter.onError(e)
        }
    }
}
