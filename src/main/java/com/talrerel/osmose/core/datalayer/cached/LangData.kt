/*
 * Reads language names from the cached langs table, either by id or as the languages available for
 * a catalog. availableLanguages runs two queries: the first lists language and translation-catalog
 * id pairs for the catalog, and the second fetches the names of the distinct language ids it
 * found.
 */
package com.talrerel.osmose.core.datalayer.cached

import com.google.common.collect.Lists
import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.model.objects.server.TranslationAvailableLanguage

class LangData(instance: DataLayer) : BaseDataLayer(instance) {
    operator fun get(langId: Long): String? {
        val rows = dataLayer.cached.langs().query(setOf(langId))
        try {
            // Only the first matching row is read; column 1 holds the name, and when no row
            // matches the result is null.
            return if (rows.moveToNext()) rows.asStringOrNull(1) else null
        } finally {
            rows.close()
        }
    }

    fun availableLanguages(catalogId: Long): List<TranslationAvailableLanguage> {
        val langIds = LinkedHashSet<Long>()
        val values = ArrayList<Pair<Long?, Long?>>()
        val rows = dataLayer.cached.langs().query(catalogId)
        try {
            while (rows.moveToNext()) {
                val langId = rows.asLongOrNull(0)
                // Rows with a null id are kept in values but left out of the name lookup.
                if (langId != null) langIds.add(langId)
                val translationCatalogId = rows.asLongOrNull(1)
                values.add(Pair(langId, translationCatalogId))
            }
        } finally {
            rows.close()
        }
        val languageIdNames: MutableMap<Long?, String?> = LinkedHashMap()
        val nameRows = dataLayer.cached.langs().query(langIds)
        try {
            while (nameRows.moveToNext()) languageIdNames[nameRows.asLongOrZero(0)] = nameRows.asStringOrEmpty(1)
        } finally {
            nameRows.close()
        }
        val output = Lists.newArrayList<TranslationAvailableLanguage>()

        // Gives one entry per row of the first query, in its order; a null language id, or one
        // with no name found, gets a null name.
        for ((first, second) in values) {
            val name = if (first != null) languageIdNames[first] else null
            output.add(TranslationAvailableLanguage(name, first, second))
        }
        return output
    }
}
