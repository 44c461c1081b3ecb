package com.talrerel.osmose.core.datalayer.cached

import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer

/**
 * Declares no members of its own and adds nothing to BaseDataLayer.
 */
class CollectionData(instance: DataLayer) : BaseDataLayer(instance)
