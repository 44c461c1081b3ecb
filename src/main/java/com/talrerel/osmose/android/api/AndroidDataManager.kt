/*
 * Refreshes the local cache for one API endpoint and returns a Flowable of integers produced by
 * CacheDownloader.onApiDataReceived. When the ApiInfo uses server diffs, it sends the stored ids
 * and their last update to the server and deletes the ids the diff returns. It then fetches the
 * changes since the stored update date in a single call. Otherwise it runs each call from
 * Api.calls in turn, all stamped with one date.
 */
package com.talrerel.osmose.android.api

import android.content.Context
import android.util.Log
import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.talrerel.osmose.core.api.fetch.ApiInfo
import com.talrerel.osmose.core.controller.api.CacheDownloader
import com.talrerel.osmose.core.database.BookmarkService
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.model.enums.api.ApiCallMode
import com.talrerel.osmose.core.model.enums.api.ApiType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Date
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.BiFunction

object AndroidDataManager {

    fun refreshCache(context: Context, apiInfo: ApiInfo, isRetryOrResume: Boolean): Flowable<Int> {
        if (apiInfo.useServerDiff()) {
            Log.d("CacheService", "Using server diff for ${apiInfo.apiName}")
            // The server date is only requested when none is cached yet, and is cached once received
            val observableDate = (Date.cachedDate().let {
                if (it.isPresent) Flowable.just(it.get())
                else Api
                    .getCurrentDate(context)
                    .toFlowable(BackpressureStrategy.BUFFER)
                    .map { date ->
                        Date.cacheDate(date)
                        date
                    }
            })
            val endpoint = apiInfo.endpoint
            // The !! throws a NullPointerException when CACHE_BY_ENDPOINT has no entry for this
            // endpoint.
            val idsCache = BookmarkService.cacheExternalInterface.getCache(CacheDownloader.CACHE_BY_ENDPOINT[endpoint]!!)
            // cache() runs the last-update query at most once and replays its result to later
            // subscribers.
            val idsLastUpdate = Database.cache().lastUpdate(Optional.of(idsCache.tableName())).cache()
            val idsSimpleObservable = Single.zip(
                Single.create(Database.cache().idsAndLastUpdate(idsCache.tableName())),
                idsLastUpdate,
                BiFunction { first, second -> Pair(first, second) }
            )
            // The diff stream built from the local ids and last update feeds removeOldOSMOSEIds
            // below.
            val cacheInvalidSingle = idsSimpleObservable.flatMapPublisher {
                Api.diff(
                    apiInfo,
                    it.first,
                    it.second
                )
            }
            // Because delayErrors is false, the first failed removal ends the chain, and
            // Int.MAX_VALUE lets all removals run at the same time.
            val removeCacheIfNecessary = cacheInvalidSingle
                .flatMapCompletable(
                    CacheDownloader.removeOldOSMOSEIds(
                        BookmarkService.cacheExternalInterface.getCache(CacheDownloader.CACHE_BY_ENDPOINT[endpoint]!!)
                    ),
                    false,
                    Int.MAX_VALUE
                )
            val updateCache = BookmarkService.cacheExternalInterface.getCache(CacheDownloader.CACHE_BY_ENDPOINT[endpoint]!!)
            val previousUpdateDate = Database.cache().lastUpdate(Optional.of(updateCache.tableName())).cache()

            // This is the only call, so both the first and last flags are true; andThen subscribes
            // to the update-date query only after the removals complete.
            return CacheDownloader.onApiDataReceived(
                apiInfo.endpoint,
                ApiCall(ApiType.TALREREL, ApiCallMode.GET, null, null, null, null),
                removeCacheIfNecessary.andThen(previousUpdateDate.flatMapPublisher {
                    Api.diff(
                        apiInfo,
                        it
                    )
                }),
                observableDate,
                isRetryOrResume,
                true,
                true
            ).toFlowable()
        } else {
            Log.d("CacheService", "No server diff for ${apiInfo.apiName}")
            val calls = Api.calls(context, apiInfo)
            val result: MutableList<Single<Int>> = Lists.newArrayList()

            // The same timestamp is shared by every call in this run.
            val observableDate = Flowable.just(Date())

            for (i in calls.indices) {
                val content = calls[i]
                // Only index 0 sets the first flag and only the final index sets the last, so a
                // single call sets both.
                result.add(CacheDownloader.onApiDataReceived(
                    apiInfo.endpoint,
                    content.first,
                    content.second,
                    observableDate,
                    isRetryOrResume,
                    i == 0,
                    i == calls.size - 1
                ))
            }

            // concat subscribes to each Single only after the previous one finishes, so results
            // come out in call order, and an empty list gives an empty Flowable.
            return Single.concat(result)
        }
    }

}
