/*
 * Keeps local tags in two database tables: one of tags (name plus category) and one of links that
 * tie a tag id to a taggable's type and id. Tags are created on their own and then attached
 * through linkTagsToTaggables. deleteTags removes only links, and the trigger set up in create
 * then drops any tag left with no link, so tags are not deleted here directly. dataResultFor reads
 * tags back, optionally joined to their links, as four-column rows.
 */
package com.talrerel.osmose.core.database.storage

import com.google.common.base.Optional
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.datalayer.providers.local.LocalTagProvider
import com.talrerel.osmose.core.database.contracts.local.LocalTagsContract
import com.talrerel.osmose.core.database.utils.DBInsert
import com.talrerel.osmose.core.database.utils.DBInsertList
import com.talrerel.osmose.core.database.utils.DBResult
import com.talrerel.osmose.core.database.utils.DBUtils
import com.talrerel.osmose.core.database.utils.SQLBuilder
import com.talrerel.osmose.core.tools.Pair
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.interfaces.Taggable.TaggableType
import com.talrerel.osmose.core.model.objects.runtime.LocalTag

class TagStorage(storageManager: StorageManager) : BaseStorage(storageManager, null), LocalTagProvider {

  /**
   * Order matters: local_tag must exist before local_tag_link, whose tag_id references it with ON
   * DELETE CASCADE, so deleting a tag row also deletes its links.
   */
  override fun create() {
    storageManager.database().execSQL(
        "CREATE TABLE local_tag (" + "_id INTEGER PRIMARY KEY," + "name TEXT NOT NULL," + "category TEXT NOT NULL" + " )")
    storageManager.database().execSQL(LocalTagsContract.LocalTagDB.SQL_CREATE_INDEX)
    storageManager.database().execSQL(
        "CREATE TABLE local_tag_link (" + "_id INTEGER PRIMARY KEY," + "taggable_type TEXT NOT NULL," + "taggable_id INTEGER NOT NULL," + "tag_id INTEGER NOT NULL, " + "FOREIGN KEY (tag_id) REFERENCES local_tag (_id) ON DELETE CASCADE" + " )")
    storageManager.database().execSQL(LocalTagsContract.LocalTagLinkDB.SQL_CREATE_INDEX_1)
    storageManager.database().execSQL(LocalTagsContract.LocalTagLinkDB.SQL_CREATE_INDEX_2)
    // Removes a tag once its last link is deleted
    storageManager.database().execSQL(
        "CREATE TRIGGER IF NOT EXISTS localtag_link_delete_cleanup " + "AFTER DELETE ON local_tag_link " + "BEGIN " + "DELETE FROM local_tag " + "WHERE _id = old.tag_id " + "AND NOT EXISTS ( " + "SELECT _id " + "FROM local_tag_link " + "WHERE local_tag_link.tag_id = local_tag._id" + "); " + "END;")
  }

  /**
   * Clears both tag tables, tags first and then links.
   */
  override fun empty() {
    DBUtils.emptyTable(
        storageManager.database(),
        "local_tag",
        true
    )
    DBUtils.emptyTable(
        storageManager.database(),
        "local_tag_link",
        true
    )
  }

  /**
   * The category is stored by its dbValue, the same form dataResultFor filters on. The result is
   * whatever the database insert returns for the new row. No check is made for an existing tag
   * with the same name and category.
   */
  override fun createTag(toCreate: LocalTag): Long {
    val insert = DBInsert()
    insert.put("name", toCreate.name())
    insert.put("category", toCreate.category().dbValue)
    return storageManager.database().insert(
        "local_tag",
        insert
    )
  }

  /**
   * Rows always have four columns: taggable id, tag id, name, category. Example: with taggableType
   * present and taggableIds = {7, 9}, only tags linked to taggables 7 or 9 of that type come back,
   * one row per matching link. With only taggableType given, the join still runs but the first
   * column is 0, so a tag linked to several taggables of that type repeats. With neither filter,
   * every tag comes back once with 0 first.
   */
  override fun dataResultFor(
      tagToFind: Optional<LocalTag>, taggableType: Optional<TaggableType>, taggableIds: Collection<Long>
  ): DataResult {
    val sqlBuilder = SQLBuilder.create(100)
    // The link table is joined only when a link-side filter is given; without one, tags are read
    // alone.
    val searchJoin = taggableType.isPresent || !taggableIds.isEmpty()
    if (!taggableIds.isEmpty()) {
      sqlBuilder.select(
          "local_tag_link",
          true,
          "taggable_id"
      )
    } else {
      // Constant column in place of the taggable id
      sqlBuilder.selectNumber(
          0L,
          true
      )
    }
    sqlBuilder.select(
        "local_tag", true, "_id",
        "name", "category"
    )
        .from("local_tag")
    if (searchJoin) {
      val join = SQLBuilder.JoinCondition(
          "local_tag_link",
          "tag_id",
          "local_tag",
          "_id"
      )
      // Both link filters sit on the join condition, so they narrow which links can pair with a
      // tag.
      if (taggableType.isPresent) {
        join.whereEquals(
            "local_tag_link",
            "taggable_type", taggableType.get().dbValue
        )
      }
      if (!taggableIds.isEmpty()) {
        join.whereIn(
            "local_tag_link",
            "taggable_id", taggableIds
        )
      }
      sqlBuilder.innerJoin(join)
    }
    // A tag is matched by category and name together; its _id plays no part.
    if (tagToFind.isPresent) {
      sqlBuilder.whereString(
          "local_tag", "category",
          tagToFind.get().category().dbValue
      )
          .whereString(
              "local_tag", "name",
              tagToFind.get().name()
          )
    }
    // These data types must stay aligned with the select order above, so changing the columns
    // means changing this list too.
    return storageManager.database().query(
        sqlBuilder, DBResult.DataType.LONG,
        DBResult.DataType.LONG, DBResult.DataType.STRING, DBResult.DataType.STRING
    )
  }

  /**
   * Each pair becomes one link row: first supplies the taggable's type and id, second is the tag
   * id. An empty input returns before any database call.
   */
  override fun linkTagsToTaggables(taggablesAndTagIds: Collection<Pair<Taggable<*>, Long>>) {
    if (taggablesAndTagIds.isEmpty()) {
      return
    }
    val insertions: MutableList<DBInsert> = ArrayList(taggablesAndTagIds.size)
    // All rows go into a single DBInsertList for local_tag_link, handed to the database in one
    // insert call.
    val inserts: MutableList<DBInsertList> = ArrayList(1)
    for (taggablesAndTagId in taggablesAndTagIds) {
      val insert = DBInsert()
      insert.put(
          "taggable_type",
          taggablesAndTagId.first.taggableType().dbValue
      )
      insert.put(
          "taggable_id",
          taggablesAndTagId.first.taggableId()
      )
      insert.put("tag_id", taggablesAndTagId.second)
      insertions.add(insert)
    }
    inserts.add(
        DBInsertList(
            "local_tag_link",
            insertions
        )
    )
    storageManager.database().insert(inserts)
  }

  /**
   * Removes only this taggable's links to the given tag ids; a tag itself goes once the cleanup
   * trigger finds no other link to it. Example: if tag 5 is linked to taggables 1 and 2, deleting
   * its link from 1 keeps tag 5, and a later delete for 2 removes it.
   */
  override fun deleteTags(
      type: TaggableType, taggableId: Long, tagIds: Collection<Long>
  ) {
    storageManager.database().delete(
        "local_tag_link",
        SQLBuilder.simpleConditions(
            SQLBuilder.simpleCondition(
                "local_tag_link",
                "taggable_type", type.dbValue
            ),
            SQLBuilder.simpleCondition(
                "local_tag_link",
                "taggable_id", taggableId
            ),
            SQLBuilder.simpleIn(
                "local_tag_link",
                "tag_id", tagIds
            )
        )
    )
  }
}
