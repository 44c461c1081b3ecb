/*
 * RxJava function that turns a furniture into a flow of configurations loaded through the data
 * layer's script queries. The query is described by DetailedConfigurationMapperInitializer, which
 * reads the targets, filter lists and flag kept on this mapper.
 */
package com.talrerel.osmose.core.configurator.context.scripts

import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.Flowable
import io.reactivex.functions.Function

internal class DetailedConfigurationMapper(
  val scripts: ConfiguratorScripts,
  val targets: ConfiguratorScripts.Targets,
  val parts: List<HashMap<String, Any>?>,
  val flag: Boolean,
  val accessories: List<HashMap<String, Any>?>,
  val shades: List<HashMap<String?, Any>?>,
  val options: List<HashMap<String, Any>?>) :
        Function<Furniture, Flowable<Configuration>> {
  override fun apply(furniture: Furniture): Flowable<Configuration> {
    // Handing this instance to the initializer lets its request choose the scope from
    // targets.isDetailed.
    val detailedConfigurationFlow = DataLayer.configurationData()
        .scripts()
        .load(
            DetailedConfigurationMapperInitializer(
                this,
                furniture
            )
        )
    return detailedConfigurationFlow
  }
}
