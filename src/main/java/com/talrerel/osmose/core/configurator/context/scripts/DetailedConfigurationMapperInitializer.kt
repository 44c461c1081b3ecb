/*
 * Fills a configuration-scripts request for one furniture. It sets the furniture id, a scope
 * chosen from the targets and the simplest detail level, then passes the mapper's scripts, filter
 * lists and flag to fillRequest.
 */
package com.talrerel.osmose.core.configurator.context.scripts

import com.talrerel.osmose.core.datalayer.local.ConfigurationData
import com.talrerel.osmose.core.datalayer.local.ConfigurationData.QueryDetail
import com.talrerel.osmose.core.datalayer.local.ConfigurationData.QueryScope
import com.talrerel.osmose.core.model.objects.server.Furniture

internal class DetailedConfigurationMapperInitializer(
    private val mapper: DetailedConfigurationMapper,
    private val furniture: Furniture
) : Function1<ConfigurationData.ConfigurationScripts, Unit> {
  override fun invoke(request: ConfigurationData.ConfigurationScripts) {
    request.run {
      furnitureId = furniture.id()
      // Detailed targets query COMBINATORICS and all others query ALL_LOCATIONS. This is the same
      // scope the all-locations initializer uses, but here no limit is set.
      scope(if (mapper.targets.isDetailed) QueryScope.COMBINATORICS else QueryScope.ALL_LOCATIONS)
      detail(QueryDetail.SIMPLEST)
      fillRequest(mapper.scripts, request, mapper.parts, mapper.flag, mapper.accessories, mapper.shades, mapper.options)
    }
  }
}
