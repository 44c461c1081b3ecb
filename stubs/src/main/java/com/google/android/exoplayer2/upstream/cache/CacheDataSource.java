/*
 * Stand-in for ExoPlayer (com.google.android.exoplayer2, not served): reads through the cache, else from its upstream source.
 */
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSource;

public final class CacheDataSource implements DataSource {
    private final Cache cache;
    private final DataSource upstream;

    public interface EventListener {
    }

    public CacheDataSource(Cache cache, DataSource upstream, DataSource cacheReadDataSource,
                           DataSink cacheWriteDataSink, int flags, EventListener eventListener) {
        this.cache = cache;
        this.upstream = upstream;
    }
}
