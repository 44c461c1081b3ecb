/*
 * Initializes the option managers of optionables from cached option rows, then refreshes their
 * selections. Optionables are grouped by option item id, so managers that share an item are filled
 * from one query and one sorted candidate list. The configuration overload only gathers the
 * furniture, its accessories and its shades before delegating.
 */
package com.talrerel.osmose.core.datalayer.cached

import com.google.common.collect.Lists
import com.google.common.collect.Maps
import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.model.interfaces.Optionable
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.OptionManager
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Option

class OptionData(instance: DataLayer) : BaseDataLayer(instance) {
    fun update(configuration: Configuration) {
        val optionnables = Lists.newArrayList<Optionable>()
        optionnables.add(configuration.furniture())
        optionnables.addAll(configuration.accessories().values)
        optionnables.addAll(configuration.shades().values)
        update(optionnables)
    }

    fun update(optionables: Collection<Optionable>) {
        val keyedPreparedOptions: MutableMap<Long, PreparedManagers> = Maps.newHashMapWithExpectedSize(optionables.size)
        var catalog: Catalog? = null

        // For example, two uninitialized optionables with item 5 and one with item 7 give {5: two
        // managers, 7: one manager}, so the query asks for items 5 and 7 once each.
        for (optionnable in optionables) {
            if (optionnable.optionItemId().isPresent) {
                val optionManager = optionnable.optionManager()
                if (!optionManager.isInitialized) {
                    val alreadyFetchedPreparedManagers = keyedPreparedOptions[optionnable.optionItemId().get()]
                    if (alreadyFetchedPreparedManagers == null) keyedPreparedOptions[optionnable.optionItemId().get()] = PreparedManagers(optionnable.optionManager()) else alreadyFetchedPreparedManagers.managers.add(optionnable.optionManager())
                }
                // The catalog comes from the first optionable with an item id and only acts as a
                // gate: if no optionable has an item id, the query is skipped.
                if (catalog == null) catalog = optionnable.catalog()
            }
        }

        if (catalog != null && !keyedPreparedOptions.isEmpty()) {
            dataLayer.cached.options().resultsFor(keyedPreparedOptions.keys).use { rows ->
                while (rows.moveToNext()) {
                    val optionCandidate = extractOption(rows)
                    // Rows are matched by the item id read from column 1, and a row for an item
                    // that was not requested is dropped.
                    val managers = keyedPreparedOptions[optionCandidate.params.itemId]
                    managers?.candidates?.add(optionCandidate)
                }
                for (managers in keyedPreparedOptions.values) {
                    // Sorting uses the Candidate ordering, and every manager of an item is
                    // initialized with the same list object.
                    managers.candidates.sort()
                    for (optionManager in managers.managers) optionManager.initialize(managers.candidates)
                }
            }
        }
        // This runs whether or not a query happened, so managers initialized before this call are
        // refreshed too.
        for (optionnable in optionables) {
            val optionManager = optionnable.optionManager()
            if (optionManager.isInitialized) optionnable.optionManager().refreshSelection()
        }
    }

    /**
     * Column layout: 0 option id, 1 item id, 2 variant, 3 shade references, 4-8 strings, 9-13
     * numbers, 14-18 the option's own values.
     */
    private fun extractOption(rows: DataResult): OptionManager.Candidate {
        // Extract the option and its parameters.
        val optionId = rows.asLongOrZero(0)
        val optionParams = OptionManager.OptionParams(rows.asLongOrZero(1))
        optionParams.variant = rows.asStringOrNull(2)
        optionParams.shadeReferences = rows.asStringOrNull(3)
        optionParams.string1 = rows.asStringOrNull(4)
        optionParams.string2 = rows.asStringOrNull(5)
        optionParams.string3 = rows.asStringOrNull(6)
        optionParams.string4 = rows.asStringOrNull(7)
        optionParams.string5 = rows.asStringOrNull(8)
        optionParams.number1 = rows.asDoubleOrNull(9)
        optionParams.number2 = rows.asDoubleOrNull(10)
        optionParams.number3 = rows.asDoubleOrNull(11)
        optionParams.number4 = rows.asDoubleOrNull(12)
        optionParams.number5 = rows.asDoubleOrNull(13)
        // Create the option candidate.
        val option = Option(optionId, rows.asOptBigDecimal(14), rows.asOptBigDecimal(15), rows.asOptString(16), rows.asOptString(17), rows.asOptString(18))
        return OptionManager.Candidate(option, optionParams)
    }

    /**
     * Holds the managers waiting on one item id and the candidates read for it, starting with the
     * manager that created it.
     */
    private class PreparedManagers constructor(manager: OptionManager) {
        internal val candidates = Lists.newArrayList<OptionManager.Candidate>()
        internal val managers: MutableList<OptionManager> = Lists.newArrayList(manager)

    }
}
