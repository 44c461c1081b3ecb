/*
 * Holds an ascending three-column index on options, with option_item_id first, then
 * variant_reference and shade_references, from ContractHelper.createIndex.
 */
package com.talrerel.osmose.core.database.contracts.cache

import com.talrerel.osmose.core.database.contracts.ContractHelper
import com.talrerel.osmose.core.database.utils.SQLBuilder

object OptionDB {
	@JvmStatic
	val SQL_CREATE_INDEX_1 = ContractHelper.createIndex(
			"options", SQLBuilder.OrderBy.ASC, "option_item_id", "variant_reference", "shade_references")

}
