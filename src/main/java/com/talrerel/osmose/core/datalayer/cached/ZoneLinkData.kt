/*
 * A zone link data layer with no members beyond BaseDataLayer.
 */
package com.talrerel.osmose.core.datalayer.cached

import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer

class ZoneLinkData(instance: DataLayer) : BaseDataLayer(instance)
