/*
 * Supplies the SQL that creates an ascending index on catalog_lang_links over catalog_id;
 * @JvmStatic lets Java callers read it through a static getter.
 */
package com.talrerel.osmose.core.database.contracts.cache

import com.talrerel.osmose.core.database.contracts.ContractHelper
import com.talrerel.osmose.core.database.utils.SQLBuilder.OrderBy

object CatalogLangLinkDB {
    @JvmStatic
    val SQL_CREATE_INDEX_1: String = ContractHelper.createIndex(
        "catalog_lang_links",
        OrderBy.ASC,
        "catalog_id"
    )
}
