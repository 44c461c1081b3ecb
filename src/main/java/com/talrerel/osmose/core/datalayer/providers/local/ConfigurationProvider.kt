package com.talrerel.osmose.core.datalayer.providers.local

import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * Stores furniture configurations with their accessory and shade links.
 */
interface ConfigurationProvider {
    /**
     * Returns the new configuration id, also written back to the configuration.
     */
    fun saveConfiguration(config: Configuration): Long
    fun updateConfiguration(config: Configuration)
    fun resultForConfiguration(configurationId: Long): DataResult
    fun resultForAccessoryLinks(configurationId: Long): DataResult
    fun resultForShadeLinks(configurationId: Long): DataResult
    /**
     * Returns true when a configuration was removed.
     */
    fun deleteConfiguration(configId: Long): Boolean
}
