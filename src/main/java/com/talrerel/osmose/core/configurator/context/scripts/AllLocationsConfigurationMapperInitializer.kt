/*
 * Fills a configuration-scripts request for the all-locations query. It sets the furniture id from
 * the configuration, the all-locations scope and a limit of one, then hands the mapper's scripts,
 * filter lists and flag to fillRequest.
 */
package com.talrerel.osmose.core.configurator.context.scripts

import com.talrerel.osmose.core.datalayer.local.ConfigurationData
import com.talrerel.osmose.core.datalayer.local.ConfigurationData.QueryScope
import com.talrerel.osmose.core.model.objects.runtime.Configuration

internal class AllLocationsConfigurationMapperInitializer(
    private val mapper: AllLocationsConfigurationMapper,
    private val configuration: Configuration
  ) : Function1<ConfigurationData.ConfigurationScripts, Unit> {
  override fun invoke(request: ConfigurationData.ConfigurationScripts) {
    request.run {
      furnitureId = configuration.furniture().id()
      scope(QueryScope.ALL_LOCATIONS)
      limit = 1
      fillRequest(mapper.scripts, request, mapper.parts, mapper.flag, mapper.accessories, mapper.shades, mapper.options)
    }
  }
}
