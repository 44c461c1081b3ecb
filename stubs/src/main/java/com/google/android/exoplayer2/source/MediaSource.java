/*
 * Stand-in for ExoPlayer (com.google.android.exoplayer2, not served): media to prepare the player with.
 */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
