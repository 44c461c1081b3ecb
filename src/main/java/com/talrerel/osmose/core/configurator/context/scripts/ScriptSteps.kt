package com.talrerel.osmose.core.configurator.context.scripts

import com.talrerel.osmose.core.datalayer.local.ConfigurationData
import com.talrerel.osmose.core.model.objects.runtime.Configuration

/*
 * The steps the scripts' actions, consumers and mappers take on the script they belong to.
 */

internal fun advanceScriptOf(scripts: ConfiguratorScripts) = scripts.toNextItem()

internal fun endScriptOf(scripts: ConfiguratorScripts) = scripts.endScript()

internal fun onScriptError(scripts: ConfiguratorScripts, error: Throwable) = scripts.onLoadingError(error)

internal fun setCurrentConfiguration(scripts: ConfiguratorScripts, configuration: Configuration) {
    scripts.currentConfiguration = configuration
}

/** The current configuration's furniture: its internal reference and name. */
internal fun describeCurrent(scripts: ConfiguratorScripts): String =
    scripts.currentConfiguration?.furniture()?.let { it.internalReference() + " - " + it.name() } ?: "none"

/** Gives the request the parts, accessories, shades and options the script combines. */
internal fun fillRequest(
    scripts: ConfiguratorScripts,
    request: ConfigurationData.ConfigurationScripts,
    parts: List<HashMap<String, Any>?>,
    includeDefaults: Boolean,
    accessories: List<HashMap<String, Any>?>,
    shades: List<HashMap<String?, Any>?>,
    options: List<HashMap<String, Any>?>,
) {
    request.parts = parts.filterNotNull()
    request.includeDefaults = includeDefaults
    request.accessories = accessories.filterNotNull()
    request.shades = shades.filterNotNull()
    request.options = options.filterNotNull()
}
