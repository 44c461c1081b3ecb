/*
 * Holds an ascending index on photo_versions pairing fileable_type with fileable_id, produced by
 * ContractHelper.createIndex.
 */
package com.talrerel.osmose.core.database.contracts.cache

import com.talrerel.osmose.core.database.contracts.ContractHelper
import com.talrerel.osmose.core.database.utils.SQLBuilder

object PhotoVersionDB{
	@JvmStatic
	val SQL_CREATE_INDEX = ContractHelper.createIndex(
			"photo_versions", SQLBuilder.OrderBy.ASC, "fileable_type", "fileable_id")

}
