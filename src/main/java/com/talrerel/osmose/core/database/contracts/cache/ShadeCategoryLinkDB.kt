/*
 * Holds an ascending index on shade_category_links over shade_id then shade_category_id, produced
 * by ContractHelper.createIndex.
 */
package com.talrerel.osmose.core.database.contracts.cache

import com.talrerel.osmose.core.database.contracts.ContractHelper
import com.talrerel.osmose.core.database.utils.SQLBuilder

object ShadeCategoryLinkDB {
	@JvmStatic
	val SQL_CREATE_INDEX_1 = ContractHelper.createIndex(
			"shade_category_links", SQLBuilder.OrderBy.ASC, "shade_id", "shade_category_id")

}
