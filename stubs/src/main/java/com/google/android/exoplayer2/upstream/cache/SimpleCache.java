/*
 * Stand-in for ExoPlayer (com.google.android.exoplayer2, not served): a cache in a folder, which it creates; it keeps nothing, nothing being read.
 */
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public final class SimpleCache implements Cache {
    private final File folder;

    public SimpleCache(File folder, LeastRecentlyUsedCacheEvictor evictor) {
        this.folder = folder;
        folder.mkdirs();
    }

    @Override
    public void release() {
    }
}
