/*
 * Holds two ascending indexes on tag_links, both built by ContractHelper.createIndex.
 */
package com.talrerel.osmose.core.database.contracts.cache

import com.talrerel.osmose.core.database.contracts.ContractHelper
import com.talrerel.osmose.core.database.utils.SQLBuilder

object TagLinkDB {
	@JvmStatic
	val SQL_CREATE_INDEX_1 = ContractHelper.createIndex(
			"tag_links", SQLBuilder.OrderBy.ASC, "taggable_type", "taggable_id")

	/**
	 * This second index covers tag_id alone, apart from the taggable_type and taggable_id pair
	 * above.
	 */
	@JvmStatic
	val SQL_CREATE_INDEX_2 = ContractHelper.createIndex(
			"tag_links", SQLBuilder.OrderBy.ASC, "tag_id")


}
