/*
 * Stand-in for ExoPlayer (com.google.android.exoplayer2, not served): writes read bytes into the cache.
 */
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSink;

public final class CacheDataSink implements DataSink {
    private final Cache cache;

    public CacheDataSink(Cache cache, long maxCacheFileSize) {
        this.cache = cache;
    }
}
