package com.talrerel.osmose.core.datalayer.cached

import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Accessory

/**
 * Finds the accessories of a configuration that an accessory takes the place of.
 */
object AccessoryMatcher {

    /**
     * Instances of the configuration's accessories standing where the accessory goes: on its
     * location, or with approximative matching on its target (under its parent when checkParent),
     * but those whose target id is one of the exceptions.
     */
    @JvmStatic
    fun findMatches(
        config: Configuration,
        accessory: Accessory,
        exceptions: List<Long>,
        checkParent: Boolean,
        approximative: Boolean
    ): List<PartInstance> {
        val relationship = accessory.relationship()
        val location = relationship.location()
        val matches = ArrayList<PartInstance>()
        for (instance in config.accessories().keys) {
            if (exceptions.contains(instance.compatibility().targetId)) continue
            val sameLocation = instance.location() == location
            val sameParent = instance.location().parentId == location.parentId
            val sameTarget = instance.compatibility().targetId == relationship.compatibility().targetId
            if (sameLocation || (approximative && sameTarget && (sameParent || !checkParent))) {
                matches.add(instance)
            }
        }
        return matches
    }
}
