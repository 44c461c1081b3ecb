/*
 * Stand-in for ExoPlayer (com.google.android.exoplayer2, not served): a media file read through a data source.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Keeps the URI and data source and reads nothing; ExoPlayer's extracts the media.
 */
public final class ExtractorMediaSource implements MediaSource {
    private final Uri uri;
    private final DataSource dataSource;

    private ExtractorMediaSource(Uri uri, DataSource dataSource) {
        this.uri = uri;
        this.dataSource = dataSource;
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, dataSourceFactory.createDataSource());
        }
    }
}
