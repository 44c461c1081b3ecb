package com.talrerel.osmose.core.datalayer.cached

import com.talrerel.osmose.core.model.objects.server.Catalog

/**
 * A catalog can be searched when one of its search fields (the predefined ones or its datasheet
 * fields) is enabled; the simple search box alone does not count.
 */
internal val Catalog.SearchConfiguration.isSearchEnabled: Boolean
    get() = (listOf(nameItem, referenceItem, collectionItem, providerItem, xItem, yItem, zItem) + genericItems)
        .any { it.searchType().isEnabled }
