/*
 * Stand-in for ExoPlayer (com.google.android.exoplayer2, not served): a sink for bytes read.
 */
package com.google.android.exoplayer2.upstream;

public interface DataSink {
}
