/*
 * Reads server captures from the cached data layer and builds objects for them, either streamed
 * for a set of categories or singly by id. The streaming path runs the query inside a Flowable on
 * the computation scheduler. It emits one capture per row until the rows run out or the subscriber
 * cancels. Both paths share extractServerCapture, which maps the row's columns and resolves the
 * catalog and parent category. It also fills in document data before returning the capture.
 */
package com.talrerel.osmose.core.datalayer.cached

import com.google.common.base.Optional
import com.google.common.collect.Maps
import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import com.talrerel.osmose.core.model.objects.server.ServerCapture.ServerCaptureTempData
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.schedulers.Schedulers

class ServerCaptureData(instance: DataLayer) :
    BaseDataLayer(instance) {

    fun serverCapturesOfCategories(categories: Collection<Category>): Flowable<ServerCapture> =
        Flowable.create(
            FlowableOnSubscribe<ServerCapture> {
                try {
                    // Indexing by id lets each row's parent id from column 14 be matched back to
                    // one of the given categories.
                    val categoriesById = Maps.newHashMap<Long, Category>()
                    for (category in categories) {
                        categoriesById[category.id()] = category
                    }

                    // With no categories, no query is made and the stream just completes.
                    if (!categories.isEmpty()) {
                        // The sort order comes only from the first category's catalog and is used
                        // for the whole query.
                        val sorting =
                            categories.iterator().next().catalog().sorting().serverCaptures
                        val cursor = dataLayer.cached
                            .serverCaptures()
                            .resultsFor(
                                Optional.absent(),
                                Optional.of(categoriesById.keys),
                                sorting
                            )
                        try {
                            val data = ServerCaptureTempData()
                            // Cancellation is checked before each row, so a cancelled subscriber
                            // stops the read early. BUFFER queues emitted captures without limit
                            // until downstream requests them.
                            while (!it.isCancelled()) {
                                if (!cursor.moveToNext()) break
                                it.onNext(
                                    extractServerCapture(
                                        cursor,
                                        categoriesById,
                                        data
                                    )
                                )
                            }
                        } finally {
                            // Runs even if onNext throws or the loop stops on cancel, so the
                            // cursor is released on every path.
                            cursor.close()
                        }
                    }
                    if (!it.isCancelled()) {
                        it.onComplete()
                        return@FlowableOnSubscribe
                    }
                } catch (e: Exception) {
                    // Failures from the query or from mapping a row reach the subscriber as an
                    // error instead of escaping the callback.
                    it.onError(e)
                }
            },
            BackpressureStrategy.BUFFER
        ).subscribeOn(Schedulers.computation())


    fun fromId(serverCaptureId: Long): ServerCapture? {
        val cursor = dataLayer.cached.serverCaptures().resultsFor(
            Optional.of(
                serverCaptureId
            ),
            Optional.absent(),
            SortingOrder.NAME_ASC
        )
        try {
            if (cursor.moveToNext()) {
                // With an empty map, the parent resolves to absent for a capture fetched by id.
                val map = mapOf<Long, Category>()
                return extractServerCapture(
                    cursor = cursor,
                    categoriesById = map,
                    data = ServerCapture.ServerCaptureTempData()
                )
            }
        } finally {
            cursor.close()
        }
        // No matching row gives null.
        return null
    }

    private fun extractServerCapture(
        cursor: DataResult,
        categoriesById: Map<Long, Category>,
        data: ServerCaptureTempData
    ): ServerCapture {
        data.id = cursor.asLongOrZero(0)
        data.name = cursor.asStringOrEmpty(1)
        data.description = cursor.asStringOrEmpty(2)
        val catalogId = cursor.asLongOrZero(3)
        // The catalog is looked up by the id in column 3 rather than taken from the given
        // categories.
        data.catalog = DataLayer.catalogs().getCatalogNow(catalogId)
        data.focalLength = cursor.asBigDecimalOrZero(4)
        data.sensorHeight = cursor.asBigDecimalOrZero(5)
        data.positionX = cursor.asBigDecimalOrZero(6)
        data.positionY = cursor.asBigDecimalOrZero(7)
        data.positionZ = cursor.asBigDecimalOrZero(8)
        data.rotationW = cursor.asBigDecimalOrZero(9)
        data.rotationX = cursor.asBigDecimalOrZero(10)
        data.rotationY = cursor.asBigDecimalOrZero(11)
        data.rotationZ = cursor.asBigDecimalOrZero(12)
        data.position = cursor.asLongOrZero(13)

        val parentId = cursor.asLongOrZero(14)
        // A parent id missing from the map gives an absent parent. When the map is empty, every
        // parent is absent.
        data.parent = Optional.fromNullable(categoriesById[parentId])

        val serverCapture = ServerCapture(data)
        DataLayer.documentData().fill(serverCapture)
        return serverCapture.processChildForParents(categoriesById)
    }
}
