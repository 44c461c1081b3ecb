/*
 * Holds index-creation SQL for the TempRawData table, each string built once by
 * ContractHelper.createIndex over one ascending column.
 */
package com.talrerel.osmose.core.database.contracts

import com.talrerel.osmose.core.database.utils.SQLBuilder

object CatalogTempContracts {
    object TempRawDataDB {
        /**
         * Yields CREATE INDEX IF NOT EXISTS TempRawData_raw_long_1_idx ON TempRawData(raw_long_1
         * ASC).
         */
        val SQL_CREATE_INDEX_1: String =
            ContractHelper.createIndex(
                "TempRawData",
                SQLBuilder.OrderBy.ASC,
                "raw_long_1"
            )
        val SQL_CREATE_INDEX_2: String =
            ContractHelper.createIndex(
                "TempRawData",
                SQLBuilder.OrderBy.ASC,
                "raw_string_1"
            )
    }
}
