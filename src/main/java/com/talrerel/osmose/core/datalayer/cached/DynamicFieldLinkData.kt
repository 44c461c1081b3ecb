package com.talrerel.osmose.core.datalayer.cached

import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer

/**
 * Carries no members of its own beyond what the base data layer provides.
 */
class DynamicFieldLinkData(instance: DataLayer) : BaseDataLayer(instance)
