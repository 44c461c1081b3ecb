/*
 * RxJava function that turns a furniture into a flow of configurations by asking the data layer's
 * script queries to fetch configurations. The request is shaped by
 * SimplestConfigurationMapperInitializer, which reads withDetail, the filter lists and the flag
 * stored on this mapper.
 */
package com.talrerel.osmose.core.configurator.context.scripts

import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.Flowable
import io.reactivex.functions.Function

internal class SimplestConfigurationMapper(
    val scripts: ConfiguratorScripts,
    val withDetail: Boolean,
    val parts: List<HashMap<String, Any>?>,
    val flag: Boolean,
    val accessories: List<HashMap<String, Any>?>,
    val shades: List<HashMap<String?, Any>?>,
    val options: List<HashMap<String, Any>?>) : Function<Furniture, Flowable<Configuration>> {
  override fun apply(furniture: Furniture): Flowable<Configuration> {
    // Inline helper: applies the initializer, then builds the flow from a Single
    return DataLayer.configurationData().scripts().fetchConfigurations(
        SimplestConfigurationMapperInitializer(
            this,
            furniture
        )
    )
  }

}
