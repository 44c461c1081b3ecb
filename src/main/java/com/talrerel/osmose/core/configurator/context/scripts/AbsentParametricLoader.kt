/*
 * Maps a furniture to its configuration. It asks the data layer's configuration data for that
 * furniture's id with no parametric information, so it can be used as an RxJava function.
 */
package com.talrerel.osmose.core.configurator.context.scripts

import com.google.common.base.Optional
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.functions.Function

internal object AbsentParametricLoader :
    Function<Furniture, Configuration> {
  override fun apply(furniture: Furniture): Configuration {
    return DataLayer.configurationData().configurationFor(furniture.id(), Optional.absent<ParametricInformation>())
  }
}
