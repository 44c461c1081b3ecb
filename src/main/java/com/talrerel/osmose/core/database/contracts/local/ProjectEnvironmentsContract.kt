package com.talrerel.osmose.core.database.contracts.local

import com.talrerel.osmose.core.database.contracts.ContractHelper
import com.talrerel.osmose.core.database.utils.SQLBuilder

/**
 * Table names and indexed columns are repeated as literals in each property, so renaming a table
 * or column means editing every copy here, including the upgrade steps.
 */
object ProjectEnvironmentsContract {
    /**
     * Table containing the user captures.
     */
    object UserCaptureDB {

        /**
         * Index on the project of the captures.
         */
        val SQL_CREATE_INDEX: String = ContractHelper.createIndex(
            "user_capture",
            SQLBuilder.OrderBy.ASC,
            "project_id"
        )

        // The upgrade steps below create the same index again.
        val UPDATE_V29_V30_4: String = ContractHelper.createIndex(
            "user_capture",
            SQLBuilder.OrderBy.ASC,
            "project_id"
        )
        /**
         * Each upgrade step builds its own copy of the index statement, so a database moving
         * through several versions in a row may run the same creation more than once.
         */
        val UPDATE_V30_V31_4: String = ContractHelper.createIndex(
            "user_capture",
            SQLBuilder.OrderBy.ASC,
            "project_id"
        )
        val UPDATE_V31_V32_4: String = ContractHelper.createIndex(
            "user_capture",
            SQLBuilder.OrderBy.ASC,
            "project_id"
        )
        /**
         * There is no V32_V33 step for this index in this contract.
         */
        val UPDATE_V33_V34_4: String = ContractHelper.createIndex(
            "user_capture",
            SQLBuilder.OrderBy.ASC,
            "project_id"
        )
    }

    /**
     * Table containing the white page captures.
     */
    object WhitePageCaptureDB {

        /**
         * Index on the project of the captures.
         */
        val SQL_CREATE_INDEX: String = ContractHelper.createIndex(
            "whitepage_capture",
            SQLBuilder.OrderBy.ASC,
            "project_id"
        )

        // The upgrade steps below create the same index again.
        val UPDATE_V28_V29_2: String = ContractHelper.createIndex(
            "whitepage_capture",
            SQLBuilder.OrderBy.ASC,
            "project_id"
        )
        /**
         * WhitePageCaptureMaskDB only has upgrade steps up to V29_V30, while this table and
         * UserCaptureDB carry steps up to V33_V34.
         */
        val UPDATE_V29_V30_4: String = ContractHelper.createIndex(
            "whitepage_capture",
            SQLBuilder.OrderBy.ASC,
            "project_id"
        )
        val UPDATE_V30_V31_4: String = ContractHelper.createIndex(
            "whitepage_capture",
            SQLBuilder.OrderBy.ASC,
            "project_id"
        )
        val UPDATE_V31_V32_4: String = ContractHelper.createIndex(
            "whitepage_capture",
            SQLBuilder.OrderBy.ASC,
            "project_id"
        )
        val UPDATE_V33_V34_4: String = ContractHelper.createIndex(
            "whitepage_capture",
            SQLBuilder.OrderBy.ASC,
            "project_id"
        )
    }

    /**
     * Table containing the mask images of white page captures; its index covers capture_id, so
     * lookups of masks by their capture can use it.
     */
    object WhitePageCaptureMaskDB {

        /**
         * Index on the white page capture of the mask images.
         */
        val SQL_CREATE_INDEX: String = ContractHelper.createIndex(
            "whitepage_capture_mask",
            SQLBuilder.OrderBy.ASC,
            "capture_id"
        )

        // The upgrade steps below create the same index again.
        val UPDATE_V28_V29_2: String = ContractHelper.createIndex(
            "whitepage_capture_mask",
            SQLBuilder.OrderBy.ASC,
            "capture_id"
        )
        val UPDATE_V29_V30_4: String = ContractHelper.createIndex(
            "whitepage_capture_mask",
            SQLBuilder.OrderBy.ASC,
            "capture_id"
        )
    }
}
