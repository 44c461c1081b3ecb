/*
 * Supplies one composite ascending index on dynamic_field_link ordered fieldable_type then
 * fieldable_id, so it also serves queries that filter on fieldable_type alone.
 */
package com.talrerel.osmose.core.database.contracts.cache

import com.talrerel.osmose.core.database.contracts.ContractHelper
import com.talrerel.osmose.core.database.utils.SQLBuilder.OrderBy

object DynamicFieldLinkDB {
    @JvmStatic
    val SQL_CREATE_INDEX_1: String = ContractHelper.createIndex(
        "dynamic_field_link",
        OrderBy.ASC,
        "fieldable_type",
        "fieldable_id"
    )
}
