/*
 * Stand-in for ExoPlayer (com.google.android.exoplayer2, not served): the bandwidth meter, measuring nothing.
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements TransferListener<DataSource> {
}
