package com.talrerel.osmose.core.database.contracts.local

import com.talrerel.osmose.core.model.interfaces.Taggable

object ProjectContract {

    /**
     * The trigger filters on taggable type as well as id, because other taggable kinds may reuse
     * the same id values.
     */
    object ProjectDB {

        // Removes the tag links of a project when the project is deleted
        val SQL_CREATE_TRIGGER = "CREATE TRIGGER IF NOT EXISTS project_delete_cleanup AFTER DELETE ON project " +
                "BEGIN " +
                "DELETE FROM local_tag_link WHERE taggable_id = old._id AND taggable_type = \"${Taggable.TaggableType.PROJECT.dbValue}\"; " +
                "END;"
    }

}
