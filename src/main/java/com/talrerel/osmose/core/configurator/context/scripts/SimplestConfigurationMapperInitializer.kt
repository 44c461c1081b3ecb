/*
 * Fills a configuration-scripts request for one furniture at the simplest scope. It sets the
 * furniture id and picks the detail level from the mapper, then passes the mapper's scripts,
 * filter lists and flag to fillRequest.
 */
package com.talrerel.osmose.core.configurator.context.scripts

import com.talrerel.osmose.core.datalayer.local.ConfigurationData
import com.talrerel.osmose.core.datalayer.local.ConfigurationData.QueryDetail
import com.talrerel.osmose.core.datalayer.local.ConfigurationData.QueryScope
import com.talrerel.osmose.core.model.objects.server.Furniture

internal class SimplestConfigurationMapperInitializer(
    private val mapper: SimplestConfigurationMapper,
    private val furniture: Furniture
  ) : Function1<ConfigurationData.ConfigurationScripts, Unit> {
  override fun invoke(request: ConfigurationData.ConfigurationScripts) {
    request.run {
      furnitureId = furniture.id()
      scope(QueryScope.SIMPLEST)
      // withDetail true asks for SIMPLEST detail; false asks for NONE.
      detail(if (mapper.withDetail) QueryDetail.SIMPLEST else QueryDetail.NONE)
      // Inside run, this is the request, so it matches the request argument that the other
      // initializers pass.
      fillRequest(mapper.scripts, this, mapper.parts, mapper.flag, mapper.accessories, mapper.shades, mapper.options)
    }
  }
}
