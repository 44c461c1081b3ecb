/*
 * Groups four local providers (configuration, project, environment and local tags) behind one
 * interface. Because it extends BaseProvider, a caller can also run an action through
 * executeInTransaction, so work across several of these providers can go through a single
 * transaction.
 */
package com.talrerel.osmose.core.datalayer.providers

import com.talrerel.osmose.core.datalayer.providers.local.ConfigurationProvider
import com.talrerel.osmose.core.datalayer.providers.local.EnvironmentProvider
import com.talrerel.osmose.core.datalayer.providers.local.LocalTagProvider
import com.talrerel.osmose.core.datalayer.providers.local.ProjectProvider

interface LocalProvider : BaseProvider {
    fun configuration(): ConfigurationProvider

    fun project(): ProjectProvider

    fun environment(): EnvironmentProvider

    fun localTag(): LocalTagProvider
}
