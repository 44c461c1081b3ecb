/*
 * Stand-in for ExoPlayer (com.google.android.exoplayer2, not served): a source of media bytes (this one reads none).
 */
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }
}
