/*
 * Returns a DataResult for option items. The items are selected by one OptionLinkType together
 * with two collections of strings: references and categories.
 */
package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.datalayer.cached.OptionItemData

interface OptionItemProvider {
    fun resultsFor(
        linkType: OptionItemData.OptionLinkType,
        references: Collection<String>,
        categories: Collection<String>
    ): DataResult
}
