/*
 * Stand-in for ExoPlayer (com.google.android.exoplayer2, not served): told of transfers (none happen here).
 */
package com.google.android.exoplayer2.upstream;

public interface TransferListener<S> {
}
