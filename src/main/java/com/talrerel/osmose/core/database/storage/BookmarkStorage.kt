/*
 * Keeps bookmarked furniture ids in a single-column bookmarks table and offers reads and writes
 * over it. getBookmarks streams every id as a cached Flowable, while isInBookmarks answers
 * synchronously on the calling thread. Writes return Completables whose Add and Remove actions run
 * only when subscribed. Each action does all of its database work inside one executeInTransaction
 * call.
 */
package com.talrerel.osmose.core.database.storage

import com.talrerel.osmose.core.database.utils.DBInsert
import com.talrerel.osmose.core.database.utils.DBInsertList
import com.talrerel.osmose.core.database.utils.DBResult
import com.talrerel.osmose.core.database.utils.DBUtils
import com.talrerel.osmose.core.database.utils.SQLBuilder
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers

class BookmarkStorage(storageManager: StorageManager) :
    BaseStorage(storageManager, null) {
    override fun create() {
        // furniture_id is the primary key, so the table holds at most one row per furniture id.
        storageManager.database().execSQL("CREATE TABLE bookmarks (furniture_id INTEGER PRIMARY KEY )")
        storageManager.database().execSQL("CREATE INDEX bookmarks_furniture_id_idx ON bookmarks(furniture_id ASC)")
    }

    override fun empty() {
        DBUtils.emptyTable(
            storageManager.database(),
            "bookmarks",
            drop = true
        )
    }

    /**
     * The query runs on a computation thread at the first subscription, and cache() replays the
     * same ids to later subscribers. Changes made afterwards are therefore not seen through this
     * Flowable; each new call builds a new query.
     */
    fun getBookmarks(): Flowable<Long> {
        return Flowable.create<Long>(
            { subscriber: FlowableEmitter<Long> ->
                storageManager.database().query(
                    SQLBuilder.create(20)
                        .select("bookmarks", true, "furniture_id")
                        .from("bookmarks"),
                    DBResult.DataType.LONG
                ).use { result ->
                    try {
                        // Checking for cancellation before each row stops reading the cursor once
                        // the downstream disposes, instead of emitting ids nobody will take.
                        while (!subscriber.isCancelled && result.moveToNext()) {
                            subscriber.onNext(result.asLongOrZero(0))
                        }

                        // onComplete is skipped after cancellation, and a failure while reading
                        // rows is passed on as onError. In both cases use still closes the result.
                        if (!subscriber.isCancelled) {
                            subscriber.onComplete()
                        }
                    } catch (e: Exception) {
                        subscriber.onError(e)
                    }
                }
            },
            BackpressureStrategy.BUFFER
        )
            .subscribeOn(Schedulers.computation())
            .cache()
    }

    /**
     * Blocks the caller on the query. A row exists exactly when the id is bookmarked, so reading
     * one row is enough.
     */
    fun isInBookmarks(furnitureId: Long): Boolean {
        val result =
            storageManager.database().query(
                SQLBuilder.create(20)
                    .select("bookmarks", false, "furniture_id")
                    .from("bookmarks")
                    .whereLong("bookmarks", "furniture_id", furnitureId)
            )
        result.use { return result.moveToNext() }
    }

    /**
     * Nothing is written until the Completable is subscribed, and an exception thrown by the
     * action reaches subscribers as onError.
     */
    fun addBookmarks(furnitureIds: List<Long>): Completable = Completable.fromAction(Add(this, furnitureIds))

    fun removeBookmarks(furnitureIds: List<Long>): Completable = Completable.fromAction(Remove(this, furnitureIds))

    /** Inserts the given furniture ids into the bookmarks table within one transaction. */
    class Add(
        private val bookmarkStorage: BookmarkStorage,
        private val furnitureIds: List<kotlin.Number>
    ) : Action {
        override fun run() {
            bookmarkStorage.executeInTransaction(
                {
                    // All ids become entries of one DBInsertList, so a single insert call receives
                    // them. For ids 3 and 7 this is one list with two entries.
                    val inserts: ArrayList<DBInsertList> = ArrayList()
                    val entries: ArrayList<DBInsert> = ArrayList()

                    furnitureIds
                        .forEach {
                            val furnitureId = it.toLong()
                            val entry = DBInsert()
                            entry.put("furniture_id", furnitureId)
                            entries.add(entry)
                        }

                    val insertInfo = DBInsertList("bookmarks", entries)
                    inserts.add(insertInfo)
                    bookmarkStorage.storageManager.database().insert(inserts)
                        .forEach {
                            // A negative value for any entry fails the whole action, with an error
                            // that names every requested id.
                            if (it.toLong() < 0) {
                                throw RuntimeException("Cannot add to bookmarks : $furnitureIds")
                            }
                        }
                }
            )
        }
    }

    /** Deletes the given furniture ids from the bookmarks table within one transaction. */
    class Remove(
        private val bookmarkStorage: BookmarkStorage,
        private val furnitureIds: List<kotlin.Number>
    ) : Action {
        override fun run() {
            bookmarkStorage.executeInTransaction(
                {
                    // Issues one delete per id, so an empty list performs no deletes and
                    // completes.
                    furnitureIds.forEach { furnitureId: kotlin.Number ->
                        val furnitureIdLong = furnitureId.toLong()
                        val result = bookmarkStorage.storageManager.database().delete(
                            "bookmarks",
                            SQLBuilder.simpleCondition("bookmarks", "furniture_id", furnitureIdLong)
                        )
                        // Only a negative count counts as failure; deleting zero rows passes.
                        if (result < 0) {
                            throw RuntimeException("Cannot remove from bookmarks : $furnitureIds")
                        }
                    }
                }
            )
        }
    }
}
