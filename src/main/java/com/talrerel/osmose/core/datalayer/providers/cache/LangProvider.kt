package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.cache.DataResult

/**
 * Reads the languages of the catalogs' translations.
 */
interface LangProvider {
    /** Rows of (language id, name) for the given languages. */
    fun query(langIds: Set<Long>): DataResult

    /** Rows of (language id, translation catalog id) of the catalog's translations. */
    fun query(catalogId: Long): DataResult
}
