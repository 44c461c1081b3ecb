/*
 * Loads cached Ecolix options for compatible optionnables and stores each one in the optionnable's
 * ecolixOptions map, keyed by theme id. Optionnables are grouped by id first, so one query serves
 * them all.
 */
package com.talrerel.osmose.core.datalayer.cached

import com.google.common.collect.Lists
import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.tools.Pair
import com.talrerel.osmose.core.model.interfaces.EcolixOptionnable
import com.talrerel.osmose.core.model.objects.server.EcolixOption

class EcolixOptionData(instance: DataLayer) : BaseDataLayer(instance) {
    fun fill(ecolixOptionnables: Collection<EcolixOptionnable>) {
        val keyedOptionnables: MutableMap<Long, MutableList<EcolixOptionnable>> = LinkedHashMap()

        for (optionnable in ecolixOptionnables) {
            // Incompatible optionnables get no key, so they are neither queried nor filled.
            if (optionnable.isCompatible) {
                var list = keyedOptionnables[optionnable.id()]
                if (list == null) {
                    list = Lists.newArrayListWithCapacity<EcolixOptionnable>(1)
                    keyedOptionnables[optionnable.id()] = list
                }
                list!!.add(optionnable)
            }
        }
        val rows = dataLayer.cached.ecolixOptions().resultFor(keyedOptionnables.keys)
        try {
            while (rows.moveToNext()) {
                val ecolixOption = Pair(rows.asLongOrZero(0), EcolixOption(rows.asLongOrZero(1), rows.asOptString(2), rows.asOptBigDecimal(3), rows.asOptBigDecimal(4)))
                // Every optionnable sharing the row's id receives the same EcolixOption instance,
                // and a later row with the same theme id replaces an earlier one.
                for (optionnable in keyedOptionnables[ecolixOption.first]!!) optionnable.ecolixOptions()[ecolixOption.second.themeId()] = ecolixOption.second
            }
        } finally {
            rows.close()
        }
    }
}
