/*
 * Holds the ascending index on ecolix_option's current_article_id column, produced by
 * ContractHelper.createIndex.
 */
package com.talrerel.osmose.core.database.contracts.cache

import com.talrerel.osmose.core.database.contracts.ContractHelper
import com.talrerel.osmose.core.database.utils.SQLBuilder

object EcolixOptionDB {
    /**
     * JvmStatic lets Java read this as a static field.
     */
    @JvmStatic
    val SQL_CREATE_INDEX = ContractHelper.createIndex(
            "ecolix_option", SQLBuilder.OrderBy.ASC, "current_article_id")

}
