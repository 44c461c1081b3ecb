/*
 * Stores trends as id and position rows taken from API content and turns stored rows back into
 * Trend objects. Reads go through databaseResultFor, either for one id in getTrendNow or for all
 * rows in TrendOnSubscribe. extractTrend builds every row into a Trend; it also loads the trend's
 * photos from BookmarkService and adds the trend to the DataLayer instance.
 */
package com.talrerel.osmose.core.database.cache

import com.google.common.collect.Lists
import com.talrerel.osmose.core.database.BookmarkService
import com.talrerel.osmose.core.database.cache.manager.CacheManager
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsert
import com.talrerel.osmose.core.database.utils.DBInsertList
import com.talrerel.osmose.core.database.utils.DBResult
import com.talrerel.osmose.core.database.utils.DBUtils
import com.talrerel.osmose.core.database.utils.SQLBuilder
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Trend
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.functions.Function

class TrendCache(cacheManager: CacheManager) : _BaseCache(cacheManager, null) {
    override fun tableName() = "trends"

    override fun create() {
        cacheManager.database().execSQL("CREATE TABLE " + tableName() + " (_id INTEGER PRIMARY KEY," +
            "position INTEGER " +
            ")")
    }

    override fun emptyInternal(deleteTable: Boolean) = DBUtils.emptyTable(cacheManager.database(), tableName(), deleteTable)

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> {
        return content.map(TrendMapper)
    }

    override fun linkedTables(): MutableList<Pair<String, String>> = Lists.newArrayList()

    /**
     * Returns the trend with the given id, or null if it is not in DB.
     */
    fun getTrendNow(trendId: Long): Trend? {
        // use closes the result after the first row is read, whether or not a row was found.
        return databaseResultFor(trendId).use {
            if (it.moveToNext()) extractTrend(it) else null
        }
    }

    /**
     * With a null trendId no filter is added and every trend row is returned. The two LONG types
     * are the values extractTrend reads at index 0 and 1.
     */
    private fun databaseResultFor(trendId: Long? = null): DBResult {
        val dbHelper = cacheManager.database()
        val query = SQLBuilder.create(50)
            .select(tableName(), false)
            .from(tableName())

        if (trendId != null) {
            query.whereLong(tableName(), "_id", trendId)
        }

        return dbHelper.query(query, DBResult.DataType.LONG, DBResult.DataType.LONG)
    }

    private fun extractTrend(dbResult: DBResult): Trend {
        // asLongOrZero turns a null id or position into 0.
        val id = dbResult.asLongOrZero(0)
        val position = dbResult.asLongOrZero(1)
        val photos = BookmarkService.getInstance().photosOf(id)

        val trend = Trend(id, position, photos)
        // Every extraction adds the trend to the DataLayer instance, including each row streamed
        // by TrendOnSubscribe.
        DataLayer.instance().add(trend)
        return trend
    }

    /**
     * Emits the [Trend]s stored in the database.
     */
    class TrendOnSubscribe(private val trendCache: TrendCache) : FlowableOnSubscribe<Trend> {

        override fun subscribe(subscriber: FlowableEmitter<Trend>) {
            trendCache.databaseResultFor().use {
                try {
                    // isCancelled is checked before each row, so reading stops once the subscriber
                    // cancels, and use closes the result on every exit path.
                    while (!subscriber.isCancelled && it.moveToNext()) {
                        subscriber.onNext(trendCache.extractTrend(it))
                    }
                    if (!subscriber.isCancelled) {
                        subscriber.onComplete()
                    }
                } catch (e: Exception) {
                    // Errors from reading or building a trend go to the subscriber instead of
                    // escaping subscribe.
                    subscriber.onError(e)
                }
            }
        }
    }

    private object TrendMapper : Function<APIContent, DBInsertList> {
        override fun apply(trend: APIContent): DBInsertList {
            val insert = DBInsert()
            val inserts = ArrayList<DBInsert>()

            insert.put("_id", trend.asLongOrNull("id"))
            // A missing position is stored as 0, while a missing id stays null.
            insert.put("position", trend.asLongOrZero("position"))

            inserts.add(insert)
            return DBInsertList("trends", inserts)
        }
    }
}
