/*
 * Holds an ascending index on option_items over item_reference, link_type and furniture_reference
 * in that order, from ContractHelper.createIndex.
 */
package com.talrerel.osmose.core.database.contracts.cache

import com.talrerel.osmose.core.database.contracts.ContractHelper
import com.talrerel.osmose.core.database.utils.SQLBuilder

object OptionItemDB {
	@JvmStatic
	val SQL_CREATE_INDEX_1 = ContractHelper.createIndex(
			"option_items", SQLBuilder.OrderBy.ASC, "item_reference", "link_type", "furniture_reference")

}
