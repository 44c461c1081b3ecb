/*
 * Holds two SQL statements that create single-column ascending indexes on the assembly_locations
 * table; both are built by ContractHelper.createIndex when this object is first accessed.
 */
package com.talrerel.osmose.core.database.contracts.cache

import com.talrerel.osmose.core.database.contracts.ContractHelper
import com.talrerel.osmose.core.database.utils.SQLBuilder.OrderBy

object AssemblyLocationDB {
    @JvmStatic
    val SQL_CREATE_INDEX_1: String = ContractHelper.createIndex(
        "assembly_locations",
        OrderBy.ASC,
        "internal_id"
    )

    @JvmStatic
    val SQL_CREATE_INDEX_2: String = ContractHelper.createIndex(
        "assembly_locations",
        OrderBy.ASC,
        "location_type"
    )
}
