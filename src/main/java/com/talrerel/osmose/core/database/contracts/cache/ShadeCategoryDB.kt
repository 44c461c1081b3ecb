/*
 * Holds an ascending index on the parent_id column of shade_categories, produced by
 * ContractHelper.createIndex.
 */
package com.talrerel.osmose.core.database.contracts.cache

import com.talrerel.osmose.core.database.contracts.ContractHelper
import com.talrerel.osmose.core.database.utils.SQLBuilder

object ShadeCategoryDB {
	@JvmStatic
	val SQL_CREATE_INDEX_1 = ContractHelper.createIndex(
			"shade_categories", SQLBuilder.OrderBy.ASC, "parent_id")

}
