/*
 * Returns one DataResult for several optionnable ids and can delete unused options.
 */
package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.cache.DataResult

interface EcolixOptionProvider {
    fun resultFor(optionnableIds: Collection<Long>): DataResult

    fun deleteUnusedOptions()
}
