/*
 * Stand-in for ExoPlayer (com.google.android.exoplayer2, not served): a file source.
 */
package com.google.android.exoplayer2.upstream;

public final class FileDataSource implements DataSource {
}
