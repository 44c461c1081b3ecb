package com.talrerel.osmose.core.json.project

import com.talrerel.osmose.core.controller.utils.json.reader.base.JsonProvider
import com.talrerel.osmose.core.controller.utils.json.reader.base.JsonProviderBase
import com.talrerel.osmose.core.datalayer.providers.LocalProvider
import com.talrerel.osmose.core.datalayer.providers.local.ConfigurationProvider
import com.talrerel.osmose.core.datalayer.providers.local.EnvironmentProvider
import com.talrerel.osmose.core.datalayer.providers.local.LocalTagProvider
import com.talrerel.osmose.core.datalayer.providers.local.ProjectProvider

/**
 * The local data of a project export: its project, configurations and environment, read only.
 */
internal class JsonLocalProvider(provider: JsonProvider) : JsonProviderBase(provider), LocalProvider {
    override fun configuration(): ConfigurationProvider = JsonConfigurationProvider(provider)

    override fun project(): ProjectProvider = JsonProjectProvider(provider)

    override fun environment(): EnvironmentProvider = JsonEnvironmentProvider(provider)

    override fun localTag(): LocalTagProvider = JsonLocalTagProvider(provider)

    /** The export is only read: there is nothing to roll back. */
    override fun executeInTransaction(action: () -> Unit) = action()
}
