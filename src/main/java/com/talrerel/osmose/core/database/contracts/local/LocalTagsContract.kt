/*
 * Holds table and column names for local tags and their links to taggable items, and builds
 * ascending-index SQL from them through ContractHelper. Each UPDATE_V22_V23 value builds the same
 * statement as the matching SQL_CREATE value.
 */
package com.talrerel.osmose.core.database.contracts.local

import com.talrerel.osmose.core.database.contracts.ContractHelper
import com.talrerel.osmose.core.database.utils.SQLBuilder

object LocalTagsContract {

    object LocalTagDB {

        const val TABLE_NAME = "local_tag"
        const val CATEGORY = "category"
        const val NAME = "name"

        val SQL_CREATE_INDEX: String = ContractHelper.createIndex(TABLE_NAME, SQLBuilder.OrderBy.ASC, CATEGORY, NAME)
        val UPDATE_V22_V23_2: String = ContractHelper.createIndex(TABLE_NAME, SQLBuilder.OrderBy.ASC, CATEGORY, NAME)
    }

    object LocalTagLinkDB {

        const val TABLE_NAME = "local_tag_link"
        const val TAGGABLE_TYPE = "taggable_type"
        const val TAGGABLE_ID = "taggable_id"
        const val TAG_ID = "tag_id"

        /**
         * TAGGABLE_TYPE leads this composite index, so it serves filters on the type alone or on
         * type and id together, but not on the id alone.
         */
        val SQL_CREATE_INDEX_1: String = ContractHelper.createIndex(TABLE_NAME, SQLBuilder.OrderBy.ASC,
                TAGGABLE_TYPE,
                TAGGABLE_ID
        )
        /**
         * TAG_ID gets its own index because the composite index above cannot serve lookups by tag.
         */
        val SQL_CREATE_INDEX_2: String = ContractHelper.createIndex(TABLE_NAME, SQLBuilder.OrderBy.ASC, TAG_ID)
        val UPDATE_V22_V23_2: String = ContractHelper.createIndex(TABLE_NAME, SQLBuilder.OrderBy.ASC,
                TAGGABLE_TYPE,
                TAGGABLE_ID
        )
        val UPDATE_V22_V23_3: String = ContractHelper.createIndex(TABLE_NAME, SQLBuilder.OrderBy.ASC, TAG_ID)
    }

}
