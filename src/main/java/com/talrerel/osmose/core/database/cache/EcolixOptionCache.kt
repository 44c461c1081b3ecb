/*
 * Keeps the Ecolix options of articles in one table. add turns each downloaded option into a
 * one-row insert, resultFor reads back the options of a set of articles, and deleteUnusedOptions
 * prunes rows by checking them against the themes table. The five columns resultFor selects and
 * the five types it passes are matched by position, so both lists must change together.
 */
package com.talrerel.osmose.core.database.cache

import com.google.common.collect.Lists
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.database.cache.manager.CacheManager
import com.talrerel.osmose.core.database.contracts.cache.EcolixOptionDB
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsert
import com.talrerel.osmose.core.database.utils.DBInsertList
import com.talrerel.osmose.core.database.utils.DBResult.DataType
import com.talrerel.osmose.core.database.utils.DBUtils
import com.talrerel.osmose.core.database.utils.SQLBuilder
import com.talrerel.osmose.core.datalayer.providers.cache.EcolixOptionProvider
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable

/**
 * Cache for the Ecolix options: for an article, the theme it offers with its reference, price
 * and ecotax, in the column order EcolixOptionData reads them.
 */
class EcolixOptionCache(cacheManager: CacheManager, type: DataLayer.DataLayerType?) :
    _BaseCache(cacheManager, type), EcolixOptionProvider {

    override fun tableName() = "ecolix_option"

    override fun create() {
        cacheManager.database().execSQL(
            "CREATE TABLE ${tableName()} (_id INTEGER PRIMARY KEY," +
                "current_article_id INTEGER," +
                "theme_id INTEGER," +
                "reference TEXT," +
                "price NUMERIC," +
                "ecotax NUMERIC" +
                ")"
        )
        cacheManager.database().execSQL(EcolixOptionDB.SQL_CREATE_INDEX)
    }

    override fun emptyInternal(deleteTable: Boolean) = DBUtils.emptyTable(cacheManager.database(), tableName(), deleteTable)

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> = content.map { option ->
        val insert = DBInsert()
        insert.put("_id", option.asLongOrNull("id"))
        insert.put("current_article_id", option.asLongOrNull("current_article_id"))
        insert.put("theme_id", option.asLongOrNull("theme_id"))
        insert.put("reference", option.asStringOrNull("reference"))
        // Price and ecotax are read as doubles, null when absent, and stored in NUMERIC columns;
        // resultFor reads them back as BIG_DECIMAL.
        insert.put("price", option.asDoubleOrNull("price"))
        insert.put("ecotax", option.asDoubleOrNull("ecotax"))
        DBInsertList(tableName(), Lists.newArrayList(insert))
    }

    override fun linkedTables(): List<Pair<String, String>> = Lists.newArrayList()

    /**
     * Keeps only rows whose current_article_id is in optionnableIds and orders them by _id
     * ascending, so each article's options come back in server id order; _id itself is not
     * returned, which leaves the article id as column 0.
     */
    override fun resultFor(optionnableIds: Collection<Long>): DataResult = cacheManager.database().query(
        SQLBuilder.create(200)
            .select(tableName(), false, "current_article_id", "theme_id", "reference", "price", "ecotax")
            .from(tableName())
            .whereIn(tableName(), "current_article_id", optionnableIds)
            .orderBy(tableName(), "_id", SQLBuilder.OrderBy.ASC),
        DataType.LONG, DataType.LONG, DataType.STRING, DataType.BIG_DECIMAL, DataType.BIG_DECIMAL
    )

    /** Deletes the options whose theme no longer exists. */
    override fun deleteUnusedOptions() {
        // The left outer join keeps every option and fills the themes columns with NULL where no
        // theme has the option's theme_id. Filtering on themes._id being NULL therefore picks
        // those rows, including options whose theme_id is itself NULL, and their ids are deleted.
        DBUtils.deleteFromRequest(
            cacheManager.database(), tableName(),
            SQLBuilder.create(200)
                .select(tableName(), true, "_id")
                .from(tableName())
                .leftOuterJoin(SQLBuilder.JoinCondition("themes", "_id", tableName(), "theme_id"))
                .whereLong("themes", "_id", null)
        )
    }
}
