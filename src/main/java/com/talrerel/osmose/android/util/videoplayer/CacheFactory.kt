/*
 * Serves ExoPlayer media through a disk cache in a "media" folder under the app's cache directory,
 * capped at 100 MiB with least-recently-used eviction. The SimpleCache is built lazily on the
 * first createDataSource() call, and initialized records that so release() only frees a cache that
 * exists. Each data source reads hits from cache files, fetches misses through a default upstream
 * with an HTTP fallback that reports transfers to bandwidthMeter, and writes fetched data back
 * into the same cache.
 */
package com.talrerel.osmose.android.util.videoplayer

import android.content.Context
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import com.google.android.exoplayer2.upstream.cache.CacheDataSink
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util
import com.talrerel.osmose.android.mensodemo.R
import java.io.File

class CacheFactory(private val context: Context,
                   private val bandwidthMeter: TransferListener<DataSource>) : DataSource.Factory {

    /**
     * Passed to CacheDataSink as its fragment size, so cached files are split at 104,857,600
     * bytes.
     */
    private val maxFileSize: Long = 100 * 1024 * 1024
    /**
     * Total bound handed to the evictor; older entries are dropped once the cache passes it.
     */
    private val maxCacheSize: Long = 100 * 1024 * 1024

    /**
     * Lets release() check for a built cache without touching the lazy delegate.
     */
    private var initialized = false

    private val cache: SimpleCache by lazy {
        val evictor = LeastRecentlyUsedCacheEvictor(maxCacheSize)
        // Set inside the initializer, so it turns true only once the cache is actually created.
        initialized = true
        SimpleCache(File(context.cacheDir, "media"), evictor)
    }

    /**
     * Built on each access, so every createDataSource() call returns a new instance over the
     * one cache.
     */
    private val dataSource: CacheDataSource get() {
        // Built on every call from the app_name string resource.
        val userAgent = Util.getUserAgent(context, context.getString(R.string.app_name))
        val factory = DefaultDataSourceFactory(context,
                                               bandwidthMeter,
                                               DefaultHttpDataSourceFactory(userAgent, bandwidthMeter))
        return CacheDataSource(cache,
                        factory.createDataSource(),
                        FileDataSource(),
                        CacheDataSink(cache, maxFileSize), // Connected to the cache; will evict the oldest entries
                        3, // block on cache, ignore cache on error
                        null)
    }

    fun release() {
        // Calling release() before any data source was created does nothing.
        if (initialized) {
            cache.release()
            initialized = false
        }
    }

    override fun createDataSource(): DataSource = dataSource
}
