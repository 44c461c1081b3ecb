/*
 * Assigns option item ids to a batch of optionables. fill groups the optionables by their
 * reference and by their category string. It passes both key sets, with the link type, to the
 * cached option item query. It then walks each result row and sets that row's id on the
 * optionables the row targets. The cursor is closed in a finally block, even if handling a row
 * throws.
 */
package com.talrerel.osmose.core.datalayer.cached

import com.google.common.collect.Lists
import com.google.common.collect.Maps
import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.model.interfaces.Optionable

public class OptionItemData public constructor(
    instance: DataLayer
) : BaseDataLayer(instance) {

    /**
     * fill passes the constant itself to resultsFor, and dbValue() exposes the string each
     * constant carries.
     */
    enum class OptionLinkType(private val dbValue: String) {
        ACCESSORY("accessory"),
        FURNITURE("furniture"),
        SHADE("shade");

        public fun dbValue(): String {
            return dbValue
        }
    }

    public fun fill(linkType: OptionLinkType, optionables: Collection<Optionable>) {

        // Both maps group optionables under a shared key, so every optionable with the same
        // reference or category gets the id of one matching row. The key sets of the two maps
        // become the query filters.
        val referenceOptionables: MutableMap<String, MutableList<Optionable>> = Maps.newHashMapWithExpectedSize(optionables.size)
        val categoryOptionables: MutableMap<String, MutableList<Optionable>> = Maps.newHashMapWithExpectedSize(optionables.size)
        for (optionable in optionables) {
            val reference = optionable.reference()
            var optionablesWithReference: MutableList<Optionable>? = referenceOptionables[reference]
            if (optionablesWithReference == null) {
                optionablesWithReference = Lists.newArrayListWithCapacity<Optionable>(1)
                referenceOptionables[reference] = optionablesWithReference
            }
            optionablesWithReference!!.add(optionable)

            // An optionable without a category string can only be matched through its reference.
            val categoriesAsString = optionable.categoriesAsString()
            if (categoriesAsString.isPresent) {
                var list = categoryOptionables[categoriesAsString.get()]
                if (list == null) {
                    list = Lists.newArrayListWithCapacity<Optionable>(1)
                    categoryOptionables[categoriesAsString.get()] = list
                }
                list!!.add(optionable)
            }
        }
        // Each row is read as column 0 option id, 1 furniture reference, 2 category name and 3
        // linked furniture reference. Columns 1 to 3 may be null.
        val c = dataLayer.cached.optionItems().resultsFor(
            linkType,
            referenceOptionables.keys,
            categoryOptionables.keys
        )
        try {
            while (c.moveToNext()) {
                val optionID = c.asOptLong(0)
                val furnitureReference = c.asStringOrNull(1)
                val categoryName = c.asStringOrNull(2)
                val linkedFurnitureReference = c.asStringOrNull(3)
                // Targets come from the reference first, then from the category; when both are
                // present the union is used. Example: A (ref R1, category C) and B (ref R2,
                // category C) with row (5, R1, C, null) gives [A, A, B], so A and B both get 5.
                var optionablesAffected: MutableCollection<Optionable>? = null
                if (furnitureReference != null) {
                    optionablesAffected = referenceOptionables[furnitureReference]
                }
                if (categoryName != null) {
                    if (optionablesAffected == null) {
                        optionablesAffected = categoryOptionables[categoryName]
                    } else {
                        // A copy with the category matches added, so the list held in
                        // referenceOptionables stays as it is for later rows with the same
                        // reference; a category no optionable has adds none.
                        optionablesAffected = (optionablesAffected + categoryOptionables[categoryName].orEmpty()).toMutableList()
                    }
                }
                if (optionablesAffected != null) {
                    // Rows are handled in cursor order, so an optionable matched by several rows
                    // ends with the id of the last row that passes the filter.
                    for (optionable in optionablesAffected) {
                        // A non-null linked reference narrows the row to optionables whose linked
                        // furniture has exactly that raw reference. A null linked reference
                        // applies the row to every target.
                        if (linkedFurnitureReference != null &&
                            linkedFurnitureReference != optionable.linkedFurniture().rawReference()
                        ) {
                            continue // Not an exact match
                        }
                        optionable.setOptionItemId(optionID)
                    }
                }
            }
        } finally {
            c.close()
        }
    }
}
