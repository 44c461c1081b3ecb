/*
 * Holds the index-creation SQL for three configuration tables, each string built by
 * ContractHelper.createIndex from a table name, ascending order and one column. Each nested object
 * pairs a creation constant with upgrade-step constants. Within one object, every call passes
 * identical arguments, so each upgrade string comes from the same inputs as the creation string.
 */
package com.talrerel.osmose.core.database.contracts.local

import com.talrerel.osmose.core.database.contracts.ContractHelper
import com.talrerel.osmose.core.database.utils.SQLBuilder

object ConfigurationContract {
    /**
     * Kotlin evaluates all five vals together the first time this nested object is accessed, and
     * they differ only in name.
     */
    object ConfigurationDB {
        val SQL_CREATE_INDEX = ContractHelper.createIndex(
                "furniture_configuration",
                SQLBuilder.OrderBy.ASC,
                "furniture_id"
        )
        /**
         * These upgrade constants copy SQL_CREATE_INDEX's arguments exactly, so a change to the
         * column or ordering must be made in all five or the strings will diverge.
         */
        val UPDATE_V24_V25_5 = ContractHelper.createIndex(
                "furniture_configuration",
                SQLBuilder.OrderBy.ASC,
                "furniture_id"
        )
        val UPDATE_V25_V26_5 = ContractHelper.createIndex(
                "furniture_configuration",
                SQLBuilder.OrderBy.ASC,
                "furniture_id"
        )
        val UPDATE_V27_V28_5 = ContractHelper.createIndex(
                "furniture_configuration",
                SQLBuilder.OrderBy.ASC,
                "furniture_id"
        )
        val UPDATE_V34_V35_6 = ContractHelper.createIndex(
                "furniture_configuration",
                SQLBuilder.OrderBy.ASC,
                "furniture_id"
        )
    }

    /**
     * The shade table is indexed on configuration_id, and UPDATE_V23_V24_5 uses the same arguments
     * as SQL_CREATE_INDEX.
     */
    object ConfigurationShadeDB {
        val SQL_CREATE_INDEX = ContractHelper.createIndex(
                "furniture_configuration_shade",
                SQLBuilder.OrderBy.ASC,
                "configuration_id"
        )
        val UPDATE_V23_V24_5 = ContractHelper.createIndex(
                "furniture_configuration_shade",
                SQLBuilder.OrderBy.ASC,
                "configuration_id"
        )
    }

    /**
     * The accessory table follows the same pattern: SQL_CREATE_INDEX_1 and three upgrade
     * constants, all on configuration_id in ascending order.
     */
    object ConfigurationAccessoryDB {
        val SQL_CREATE_INDEX_1 = ContractHelper.createIndex(
                "furniture_configuration_accessory",
                SQLBuilder.OrderBy.ASC,
                "configuration_id"
        )
        val UPDATE_V23_V24_5 = ContractHelper.createIndex(
                "furniture_configuration_accessory",
                SQLBuilder.OrderBy.ASC,
                "configuration_id"
        )
        val UPDATE_V26_V27_5 = ContractHelper.createIndex(
                "furniture_configuration_accessory",
                SQLBuilder.OrderBy.ASC,
                "configuration_id"
        )
        val UPDATE_V32_V33_5 = ContractHelper.createIndex(
                "furniture_configuration_accessory",
                SQLBuilder.OrderBy.ASC,
                "configuration_id"
        )
    }
}
