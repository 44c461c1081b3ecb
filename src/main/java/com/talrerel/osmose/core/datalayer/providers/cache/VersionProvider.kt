/*
 * Returns a DataResult and also exposes store-mode and project-hiding flags.
 */
package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.cache.DataResult

interface VersionProvider {
    fun result(): DataResult

    val isStoreModeEnabled: Boolean

    fun areProjectsHidden(): Boolean
}
