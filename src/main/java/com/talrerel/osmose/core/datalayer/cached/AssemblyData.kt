package com.talrerel.osmose.core.datalayer.cached

import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig

/**
 * The assemblies of the catalog: an assembly configures the accessories of its furnitures.
 */
class AssemblyData(instance: DataLayer) : BaseDataLayer(instance) {
    /** An assembly holding accessories configures them (the new system); one holding none has nothing to configure. */
    fun accessoryConfigFor(assemblyId: Long): AccessoryConfig =
        dataLayer.cached.assemblyLinks().accessoryCount(assemblyId).use { result ->
            if (result.moveToNext() && result.asLongOrZero(0) > 0) AccessoryConfig.ASSEMBLY else AccessoryConfig.NO_CONFIG
        }
}
