/*
 * RxJava function that turns one configuration into a flow of configurations loaded through the
 * data layer's script queries. It keeps the filter lists and flag that its initializer later reads
 * back to build the query.
 */
package com.talrerel.osmose.core.configurator.context.scripts

import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.Flowable
import io.reactivex.functions.Function

internal class AllLocationsConfigurationMapper(
  val scripts: ConfiguratorScripts,
  val parts: List<HashMap<String, Any>?>,
  val flag: Boolean,
  val accessories: List<HashMap<String, Any>?>,
  val shades: List<HashMap<String?, Any>?>,
  val options: List<HashMap<String, Any>?>) :
        Function<Configuration, Flowable<Configuration>> {
  override fun apply(configuration: Configuration): Flowable<Configuration> {
    // The initializer receives this mapper, so the request is built from the fields above together
    // with the given configuration.
    val allLocationsConfFlow = DataLayer.configurationData()
        .scripts()
        .load(
            AllLocationsConfigurationMapperInitializer(
                this,
                configuration
            )
        )
    return allLocationsConfFlow
  }
}
