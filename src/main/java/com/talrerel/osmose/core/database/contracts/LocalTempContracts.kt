/*
 * Holds index SQL for the TempProjectTagLinks table, built by ContractHelper.createIndex on
 * project_id ascending.
 */
package com.talrerel.osmose.core.database.contracts

import com.talrerel.osmose.core.database.utils.SQLBuilder

object LocalTempContracts {
    object TempProjectTagLinksDB {
        val SQL_CREATE_INDEX: String =
            ContractHelper.createIndex(
                "TempProjectTagLinks",
                SQLBuilder.OrderBy.ASC,
                "project_id"
            )
        /**
         * Same text as SQL_CREATE_INDEX, naming the index TempProjectTagLinks_project_id_idx; IF
         * NOT EXISTS makes running it after that one do nothing.
         */
        val UPDATE_V23_V24_2: String =
            ContractHelper.createIndex(
                "TempProjectTagLinks",
                SQLBuilder.OrderBy.ASC,
                "project_id"
            )
    }
}
