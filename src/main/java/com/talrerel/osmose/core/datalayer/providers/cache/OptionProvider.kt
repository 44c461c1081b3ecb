/*
 * Returns one DataResult for a collection of option item ids.
 */
package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.cache.DataResult

interface OptionProvider {
    fun resultsFor(optionItemIds: Collection<Long>): DataResult
}
