/*
 * Stand-in for ExoPlayer (com.google.android.exoplayer2, not served): a media cache.
 */
package com.google.android.exoplayer2.upstream.cache;

public interface Cache {
    void release();
}
